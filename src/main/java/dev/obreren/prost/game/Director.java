package dev.obreren.prost.game;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.catalogue.Catalogue;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.catalogue.DrawRules;
import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.ToIntFunction;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Deals the challenges: one run per round at most, drawn by pace, and the rule reminders. */
public final class Director {

    /** What {@link #force} did. */
    public enum Forced { STARTED, REFUSED, FAILED }

    private final ProstPlugin plugin;
    private final Map<Round, ChallengeRun> runs = new HashMap<>();

    public Director(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /** Every 10 ticks: the running challenges, then the draws and reminders that are due. */
    public void tick() {
        long now = plugin.now();
        // Runs of rounds that closed meanwhile go without a word.
        runs.entrySet().removeIf(e -> {
            boolean gone = !plugin.rounds().all().contains(e.getKey());
            if (gone) e.getValue().stopQuietly();
            return gone;
        });
        for (ChallengeRun run : new ArrayList<>(runs.values())) run.tick();
        for (Round r : new ArrayList<>(plugin.rounds().all())) {
            if (r.rules.isEmpty()) r.lastRuleReminder = now;
            else if (DirectorRules.reminderDue(r.lastRuleReminder, now, plugin.cfg().rulesReminderMinutes())) {
                r.lastRuleReminder = now;
                remind(r);
            }
            if (!runs.containsKey(r) && !r.paused && now >= r.nextDrawAt) draw(r);
        }
    }

    /** The run of this round, or {@code null}. */
    public ChallengeRun running(Round r) {
        return runs.get(r);
    }

    /** A run is over: the next draw comes by the round's pace; a resolved run counts. */
    void ended(Round r, boolean resolved) {
        runs.remove(r);
        later(r);
        if (resolved) r.challenges++;
        plugin.rounds().save();
    }

    /** @return false while a challenge runs; otherwise the next one is drawn on the next tick */
    public boolean next(Round r) {
        if (runs.containsKey(r)) return false;
        r.nextDrawAt = 0;
        return true;
    }

    /** Starts this challenge in this kind now, if nothing runs and the kind fits the players. */
    public Forced force(Round r, ChallengeDef def, Kind kind) {
        List<UUID> ids = online(r);
        if (runs.containsKey(r) || !DrawRules.kinds(def, ids.size()).contains(kind)) return Forced.REFUSED;
        return start(r, def, kind, players(r, kind, ids, List.of())) ? Forced.STARTED : Forced.FAILED;
    }

    /** Stops every run without a result, at shutdown. */
    public void shutdown() {
        runs.values().forEach(ChallengeRun::stopQuietly);
        runs.clear();
    }

    private void draw(Round r) {
        List<UUID> ids = online(r);
        if (ids.isEmpty()) return;
        Round.Queued q = r.queued;
        r.queued = null;
        ChallengeDef def = q == null ? null : Catalogue.find(plugin.challenges(), q.id());
        Kind kind = q == null ? null : q.kind();
        List<UUID> fixed = q == null ? List.of() : q.players();
        // A queued card no longer playable here gives way to a normal draw.
        if (def == null || !DrawRules.kinds(def, ids.size()).contains(kind)) {
            List<Player> ps = ids.stream().map(Bukkit::getPlayer).toList();
            DrawRules.Draw d = DrawRules.draw(plugin.challenges(), r.used, ids.size(),
                    Situation.of(plugin.hooks(), ps), plugin.cfg().kindWeights(), plugin.random());
            if (d == null) {
                later(r);
                return;
            }
            if (d.poolReset()) r.used.clear();
            def = d.choice().def();
            kind = d.choice().kind();
            fixed = List.of();
        }
        if (!start(r, def, kind, players(r, kind, ids, fixed))) later(r);
    }

    /** The next draw comes inside the round's pace window. */
    private void later(Round r) {
        r.nextDrawAt = DirectorRules.nextDraw(plugin.now(), plugin.cfg().pace().get(r.pace), plugin.random());
    }

    /** SOLO: the fewest solos; DUEL: the two with the fewest duels; else everyone. */
    private List<UUID> players(Round r, Kind kind, List<UUID> ids, List<UUID> fixed) {
        List<UUID> kept = fixed.stream().filter(ids::contains).toList();
        return switch (kind) {
            case SOLO -> kept.size() == 1 ? kept : List.of(DrawRules.fewest(counts(r, ids, m -> m.solos), ids, plugin.random()));
            case DUEL -> kept.size() == 2 ? kept : DrawRules.fewestTwo(counts(r, ids, m -> m.duels), ids, plugin.random());
            default -> ids;
        };
    }

    private static Map<UUID, Integer> counts(Round r, List<UUID> ids, ToIntFunction<Member> count) {
        Map<UUID, Integer> out = new HashMap<>();
        for (UUID id : ids) out.put(id, count.applyAsInt(r.member(id)));
        return out;
    }

    private boolean start(Round r, ChallengeDef def, Kind kind, List<UUID> players) {
        ChallengeRun run = null;
        try {
            run = new ChallengeRun(plugin, r, def, kind, players);
            runs.put(r, run);
            run.start();
        } catch (RuntimeException | LinkageError e) {
            runs.remove(r);
            if (run != null) run.stopQuietly();
            plugin.getLogger().log(Level.WARNING, "challenge " + def.id() + " could not start", e);
            return false;
        }
        r.used.add(def.id());
        for (UUID id : players) {
            Member m = r.member(id);
            if (kind == Kind.SOLO) m.solos++;
            if (kind == Kind.DUEL) m.duels++;
        }
        plugin.rounds().save();
        return true;
    }

    /** The active members who are online, in join order. */
    private static List<UUID> online(Round r) {
        return r.activeIds().stream().filter(id -> Bukkit.getPlayer(id) != null).toList();
    }

    private void remind(Round r) {
        Msg.roundEach(r, id -> {
            StringJoiner j = new StringJoiner(" · ");
            for (Rule rule : r.rules) j.add(rule.text(Msg.lang(id)));
            return Msg.str(id, "rule.reminder", V.of("rules", j.toString()));
        });
    }
}
