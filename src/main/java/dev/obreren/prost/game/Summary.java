package dev.obreren.prost.game;

import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The end-of-round summary, rendered in each viewer's own language.
 * <p>
 * The {@code <water>} fragment is prepared as MiniMessage beforehand and passed in whole.
 */
final class Summary {

    private Summary() {
    }

    /**
     * The own numbers of a member who leaves the round.
     * 
     * @param m
     *            the leaving member
     */
    static void member(Player to, Round r, Member m) {
        Msg.tell(to, "summary.yours");
        Msg.send(to, line(to.getUniqueId(), m));
    }

    /** What every online member sees at the end of the round: duration, each member's line and the titles. */
    static void round(Round r) {
        // The titles are chosen once for everyone. The drinker title counts water together with
        // drunk sips.
        UUID mvp = SummaryRules.top(r.members.values(), m -> m.tally.won);
        UUID drinker = SummaryRules.top(r.members.values(), m -> m.tally.drunk + m.tally.water);
        UUID giver = SummaryRules.top(r.members.values(), m -> m.tally.given);
        // Integer division: 119 seconds shows as 1 minute.
        long minutes = (System.currentTimeMillis() - r.createdAt) / 60_000;
        for (UUID id : r.members.keySet()) {
            Player p = Bukkit.getPlayer(id);
            // Offline members receive nothing, but they still appear in the lines sent to the
            // others.
            if (p == null)
                continue;
            Msg.tell(p, "summary.over",
                    V.of("minutes", minutes),
                    V.of("challenges", r.challenges));
            for (Member m : r.members.values())
                Msg.tell(p, "summary.member_line", V.of("name", m.name), V.mm("numbers", line(id, m)));
            if (mvp != null)
                Msg.tell(p, "summary.mvp", V.of("name", r.member(mvp).name));
            if (drinker != null)
                Msg.tell(p, "summary.drinker", V.of("name", r.member(drinker).name));
            if (giver != null)
                Msg.tell(p, "summary.generous", V.of("name", r.member(giver).name));
        }
    }

    private static String line(UUID viewer, Member m) {
        Tally t = m.tally;
        // water fragment only when there was water, inserted as MiniMessage
        String water = t.water > 0
                ? " " + Msg.str(viewer, "summary.water", V.of("water", t.water))
                : "";
        return Msg.str(viewer, "summary.numbers",
                V.of("drunk", t.drunk),
                V.mm("water", water),
                V.of("given", t.given),
                V.of("won", t.won),
                V.of("lost", t.lost),
                V.of("roulette", t.roulette),
                V.of("jokers", t.jokersUsed),
                V.of("rules", t.rulesMade));
    }
}
