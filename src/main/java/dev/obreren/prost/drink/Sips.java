package dev.obreren.prost.drink;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.api.SipSource;
import dev.obreren.prost.api.event.SipsEvent;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.storage.StatsField;
import dev.obreren.prost.ui.Sounds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Sip lifecycle for a round: who drinks how much, offering the joker instead, and
 * settling the limit - everything that turns a challenge decision into ledger,
 * stats and a title on the drinker's screen.
 */
public final class Sips {

    private final ProstPlugin plugin;
    /** A sip awaiting a joker decision; key = drinker. */
    private record Pending(Round round, UUID id, int amount, SipLedger.Source source,
                           Function<UUID, String> why, BukkitTask timeout) {
    }

    /**
     * Each drinker has at most one pending sip. Any earlier one is settled before a new one is
     * stored.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();

    public Sips(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * {@code why} is a per-viewer suffix builder, so each recipient sees the reason
     * rendered for them.
     */
    public void drink(Round r, UUID id, int amount, SipLedger.Source source, Function<UUID, String> why) {
        Member m = r.member(id);
        if (m == null || amount <= 0) return;
        // a new sip while one is pending: settle the old one right away
        Pending earlier = pending.remove(id);
        if (earlier != null) {
            // This must be cancelled, or the old timeout would later remove and settle the new
            // pending sip.
            if (earlier.timeout() != null) earlier.timeout().cancel();
            settle(earlier);
        }

        Player p = Bukkit.getPlayer(id);
        // Offline players, players without jokers and handouts drink at once, with no offer.
        if (!SipLedger.offerJoker(m.jokers, source, p != null)) {
            settle(new Pending(r, id, amount, source, why, null));
            return;
        }
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The remove returns null once the joker was used or the sips were flushed, so no sip
            // is settled twice.
            Pending x = pending.remove(id);
            if (x != null) settle(x);
        }, plugin.cfg().jokerOfferSeconds() * 20L);
        pending.put(id, new Pending(r, id, amount, source, why, timeout));

        Msg.tell(p, "joker.offer",
                V.mm("sips", Msg.sips(id, amount)), V.of("left", m.jokers), V.of("cmd", "/prost joker"));
        Sounds.bell(p);
    }

    /** Cancels a pending sip. @return false if there was nothing to cancel. */
    public boolean useJoker(Player p) {
        Pending x = pending.remove(p.getUniqueId());
        if (x == null) return false;
        if (x.timeout() != null) x.timeout().cancel();
        Member m = x.round().member(x.id());
        // Jokers may have run out since the offer was made.
        if (m == null || m.jokers <= 0) {
            settle(x); // no joker left: the sip counts after all
            return true;
        }
        // The joker replaces the sip entirely, so settle is not called and nothing is drunk.
        m.jokers--;
        m.tally.jokersUsed++;
        plugin.stats().add(m.id, m.name, StatsField.JOKERS, 1);
        Msg.round(x.round(), "joker.used", V.of("name", m.name));
        Sounds.success(p);
        plugin.rounds().save();
        return true;
    }

    /** Settles all pending sips at once so none is lost. */
    public void flushAll() {
        // The loop runs over a copy, so changes to the map while settling do not disturb it.
        for (Pending x : new ArrayList<>(pending.values())) {
            if (x.timeout() != null) x.timeout().cancel();
            settle(x);
        }
        pending.clear();
    }

    private void settle(Pending x) {
        Member m = x.round().member(x.id());
        // A member who has left the round loses the sip without any record.
        if (m == null) return;
        SipLedger.Applied a = SipLedger.apply(m.history, System.currentTimeMillis(), x.amount(), m.limit);
        // Water drinkers count toward the water tally and water stats instead of drunk.
        if (m.water) m.tally.water += a.drunk();
        else m.tally.drunk += a.drunk();
        plugin.stats().add(m.id, m.name, m.water ? StatsField.WATER : StatsField.DRUNK, a.drunk());

        int drunk = a.drunk();
        // The round is told even when nothing was drunk. A fully lapsed sip shows 0 with the limit
        // tag.
        Msg.roundEach(x.round(), viewer ->
                Msg.str(viewer, m.water ? "sips.drinks_water" : "sips.drinks", V.of("name", m.name),
                        V.mm("sips", Msg.sips(viewer, drunk)), V.mm("why", x.why().apply(viewer)))
                + (a.lapsed() > 0 ? " " + Msg.str(viewer, "sips.limit_tag") : ""));

        if (drunk > 0) {
            // The event fires only for sips that were actually drunk.
            Bukkit.getPluginManager().callEvent(
                    new SipsEvent(m.id, x.round().code, drunk, source(x.source()), m.water));
        }

        Player p = Bukkit.getPlayer(m.id);
        // An offline drinker gets no title, but the round is still saved.
        if (p == null) {
            plugin.rounds().save();
            return;
        }
        // tell the drinker directly: limit notice and title
        if (a.lapsed() > 0) {
            Msg.tell(p, "sips.limit_reached", V.mm("lapsed", Msg.sips(m.id, a.lapsed())));
        }
        if (drunk > 0) {
            p.showTitle(Title.title(
                    Msg.mm("<primary>" + Msg.sips(m.id, drunk) + "</primary>"),
                    Msg.mm("<gray>" + x.why().apply(m.id)),
                    Title.Times.times(Duration.ofMillis(200), Duration.ofMillis(2000), Duration.ofMillis(400))));
            Sounds.fail(p);
        }
        plugin.rounds().save();
    }

    private static SipSource source(SipLedger.Source s) {
        // The switch has no default, so a new Source constant will not compile until it is mapped
        // here.
        return switch (s) {
            case CHALLENGE -> SipSource.CHALLENGE;
            case ROULETTE -> SipSource.ROULETTE;
            case HANDOUT -> SipSource.HANDOUT;
        };
    }
}
