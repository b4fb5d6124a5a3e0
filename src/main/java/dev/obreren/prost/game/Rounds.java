package dev.obreren.prost.game;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.api.event.RoundEndEvent;
import dev.obreren.prost.api.event.RoundStartEvent;
import dev.obreren.prost.command.ProstCommand;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.storage.StatsField;
import dev.obreren.prost.ui.Sounds;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * State of all open rounds, keyed by their code, and of the pending invites.
 * <p>
 * Invites expire on their own and live only in memory; they are not written to
 * rounds.yml.
 */
public final class Rounds {

    public static final String FILE = "rounds.yml";
    /**
     * An invite lives two minutes.
     */
    private static final long INVITE_MS = 120_000;

    /** Eine Minute in Millisekunden, für die Offline-Gnadenfrist. */
    private static final long MINUTE_MS = 60_000;

    /** An open invite.
     * 
     * @param code
     *            Code der Runde.
     * @param from
     *            UUID des Spielers der die Einladung ausgesprochen hat.
     * @param until
     *            Timestamp zu welchem die Einladung ausläuft. */
    public record Invite(String code, UUID from, long until) {
    }

    private final ProstPlugin plugin;
    /**
     * Insertion order makes all(), find() and save() walk the rounds in the order they were
     * opened.
     */
    private final Map<String, Round> byCode = new LinkedHashMap<>();
    private final Map<UUID, Invite> invites = new HashMap<>();
    private final Random rnd = new Random();

    public Rounds(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /** Alle Runden. */
    public Collection<Round> all() {
        return Collections.unmodifiableCollection(byCode.values());
    }

    /** Runde über Code. */
    public Round byCode(String code) {
        // Input is trimmed and upper-cased, so the lookup only matches codes stored in upper case.
        return code == null ? null : byCode.get(code.trim().toUpperCase(Locale.ROOT));
    }

    /** Nach Code oder Host-Name. */
    public Round find(String codeOrHost) {
        // A code match wins. A host name is tried only when no round has that code, and the first
        // round in opening order whose host matches is returned.
        Round r = byCode(codeOrHost);
        if (r != null)
            return r;
        for (Round x : byCode.values()) {
            Member host = x.member(x.host);
            if (host != null && host.name.equalsIgnoreCase(codeOrHost))
                return x;
        }
        return null;
    }

    /** Die Runde des Spielers. */
    public Round of(UUID id) {
        for (Round r : byCode.values())
            if (r.members.containsKey(id))
                return r;
        return null;
    }

    /** eine neue Runde eröffnen — der Code ist frisch und exklusiv. */
    public Round open(Player host, Pace pace) {
        long now = System.currentTimeMillis();
        // The existing codes are passed in so the new code does not collide with an open round.
        Round r = new Round(Round.newCode(rnd, byCode.keySet()), host.getUniqueId(), pace, now);
        // The first draw waits for the warmup; for example, 30 seconds gives now + 30000 ms.
        r.nextDrawAt = now + plugin.cfg().warmupSeconds() * 1000L; // Warmup
        r.lastRuleReminder = now;
        r.add(host.getUniqueId(), host.getName(), plugin.cfg().limitDefault(), false, now);
        byCode.put(r.code, r);
        save();
        Bukkit.getPluginManager().callEvent(new RoundStartEvent(Views.round(r, null)));
        firstRoundNotice(host);
        return r;
    }

    /** Joins a round — the checks live in {@link JoinRules}.
     * 
     * @param p
     *            Beitretender Spieler.
     * @param r
     *            Runde.
     * @return Ergebnis der Prüfung auf erlaubtes Join. */
    public JoinRules.Result join(Player p, Round r) {
        JoinRules.Result result = JoinRules.check(
                of(p.getUniqueId()) != null,
                r,
                plugin.cfg().maxPlayers());
        if (result != JoinRules.Result.OK)
            return result;
        r.add(p.getUniqueId(), p.getName(), plugin.cfg().limitDefault(), false, System.currentTimeMillis());
        // Joining discards any pending invite, even one for a different round.
        invites.remove(p.getUniqueId());
        Msg.round(r, "round.joined", V.of("name", p.getName()));
        save();
        firstRoundNotice(p);
        return result;
    }

    /** einmalig ein Hinweis bei der ersten Runde. */
    private void firstRoundNotice(Player p) {
        if (!plugin.pluginConfig().firstRoundNotice() || plugin.prefs().noticed(p.getUniqueId()))
            return;
        Msg.tell(p, "notice.first_round");
        plugin.prefs().markNoticed(p); // tells him once
    }

    /** verlässt ein Spieler die Runde. Der letzte Spieler schließt die Runde — ohne Abspann. */
    public void leave(UUID id) {
        Round r = of(id);
        if (r == null)
            return;
        Member m = r.member(id);
        // Every leave counts one round in the stats, including the last member's.
        plugin.stats().add(id, m.name, StatsField.ROUNDS, 1);
        Player leaving = Bukkit.getPlayer(id);
        if (leaving != null)
            Summary.member(leaving, r, m); // while the membership is still there
        // Taken before removal, so when the last member leaves the recorded member count is 1, not
        // 0.
        int memberCount = r.members.size();
        UUID newHost = r.remove(id);
        // When the last member leaves, there is no round summary and no messages to an empty
        // round; close() saves.
        if (r.members.isEmpty()) {
            plugin.stats().roundEnded(r.code, r.host, r.createdAt,
                    System.currentTimeMillis(), memberCount, r.challenges);
            close(r);
            return;
        }
        Msg.round(r, "round.left", V.of("name", m.name));
        if (newHost != null)
            Msg.round(r, "round.host_now", V.of("name", r.member(newHost).name));
        save();
    }

    /** Schließt die Runde für alle. Jeder Mitspieler erhält die Zusammenfassung. */
    public void end(Round r) {
        // Runs before close() removes the round, while all members are still listed.
        Summary.round(r);
        for (Member m : r.members.values())
            plugin.stats().add(m.id, m.name, StatsField.ROUNDS, 1);
        plugin.stats().roundEnded(r.code, r.host, r.createdAt,
                System.currentTimeMillis(), r.members.size(), r.challenges);
        close(r);
    }

    /** Rundenabschluss — event, store, placed holder and onto the disk. */
    private void close(Round r) {
        // The end event fires before the round leaves byCode, and its view includes the running
        // challenge, if any.
        Bukkit.getPluginManager().callEvent(new RoundEndEvent(
                Views.round(r, plugin.director().running(r))));
        byCode.remove(r.code);
        plugin.placed().forget(r);
        save();
    }

    /** invites a player to a round — replaces an older invite of that player.
     * 
     * @return false if the player was already invited by the same host to the same round (no re-spam). */
    public boolean invite(Player from, Player to, Round r) {
        // Reading through invite(UUID) drops an expired invite first, so an expired duplicate
        // never blocks a new invite.
        Invite existing = invite(to.getUniqueId());
        if (existing != null && existing.from().equals(from.getUniqueId())
                && existing.code().equals(r.code))
            return false;
        invites.put(to.getUniqueId(),
                new Invite(r.code, from.getUniqueId(), System.currentTimeMillis() + INVITE_MS));
        Msg.tell(to, "round.invite",
                V.of("name", from.getName()),
                V.of("join", ProstCommand.runJoin(r.code)),
                V.of("decline", "/prost decline"));
        Sounds.bell(to);
        return true;
    }

    /** the open invite of a player, if there is one and it has not timed out. */
    public Invite invite(UUID id) {
        Invite i = invites.get(id);
        // Expiry is checked only on read. Expired invites stay in the map until they are read,
        // replaced or declined.
        if (i != null && i.until() < System.currentTimeMillis()) {
            invites.remove(id);
            return null;
        }
        return i;
    }

    public void decline(UUID id) {
        invites.remove(id);
    }

    // --- Presence ---

    /** Checks all members against Bukkit: offline or bot, afk, or in creative, spectator or a
     * non-game world. After the offline grace period the member leaves the round. Also copies
     * the current name of online players. */
    public void tickPresence() {
        long now = System.currentTimeMillis();
        // For example, 5 minutes gives 300000 ms.
        long grace = plugin.cfg().offlineGraceMinutes() * MINUTE_MS;
        // Both loops iterate over copies because leave() removes members and can close the round
        // mid-loop.
        for (Round r : new ArrayList<>(byCode.values())) {
            for (Member m : new ArrayList<>(r.members.values())) {
                Player p = Bukkit.getPlayer(m.id);
                // Bots count as away, just like offline players.
                boolean away = p == null || plugin.hooks().bot(p);
                // awaySince is set only on the transition to away, so the grace period runs from
                // the first tick the member was seen away.
                if (away && !m.away)
                    m.awaySince = now;
                m.away = away;
                // afk and wrongMode are evaluated only when away is false, which also guarantees p
                // is not null here.
                m.afk = !away && plugin.hooks().afk(p);
                m.wrongMode = !away && (p.getGameMode() == GameMode.CREATIVE
                        || p.getGameMode() == GameMode.SPECTATOR
                        || !plugin.pluginConfig().gameWorld(p.getWorld().getName()));
                if (p != null)
                    m.name = p.getName();
                if (JoinRules.graceOver(m.away, m.awaySince, now, grace))
                    leave(m.id); // takes the member, and ends the round if it was the last
            }
        }
    }

    // --- Persistence (what survives the restart) ---

    public void save() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Round r : byCode.values())
            list.add(RoundCodec.encode(r));
        DumperOptions o = new DumperOptions();
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            // On failure the state stays in memory only, and the next save() tries again.
            plugin.files().writeAtomically(FILE, new Yaml(o).dump(list).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning(FILE + " not saved: " + e.getMessage());
        }
    }

    /** restores the rounds from the disk; rounds without members are skipped, and the
     * warmup and rule reminder start anew. */
    public void load() {
        Object root = plugin.files().loadIfPresent(FILE);
        // A missing file or a root that is not a list loads nothing.
        if (!(root instanceof List<?> list))
            return;
        long now = System.currentTimeMillis();
        for (Object o : list) {
            if (!(o instanceof Map<?, ?> m))
                continue;
            try {
                Round r = RoundCodec.decode(m, plugin.cfg().limitDefault());
                if (r == null || r.members.isEmpty())
                    continue;
                // The warmup restarts after a load, so no draw fires immediately on startup.
                r.nextDrawAt = now + plugin.cfg().warmupSeconds() * 1000L;
                r.lastRuleReminder = now;
                byCode.put(r.code, r);
            } catch (IllegalArgumentException e) {
                // e.g. a broken UUID in the entry
                plugin.getLogger().warning(FILE + ": a round could not be restored (" + e.getMessage() + ")");
            }
        }
    }
}
