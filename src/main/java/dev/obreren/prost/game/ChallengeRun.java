package dev.obreren.prost.game;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.api.event.ChallengeEndEvent;
import dev.obreren.prost.api.event.ChallengeStartEvent;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.catalogue.Need;
import dev.obreren.prost.drink.SipLedger;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.reward.Reward;
import dev.obreren.prost.reward.Rewards;
import dev.obreren.prost.storage.StatsField;
import dev.obreren.prost.tracker.GameTracker;
import dev.obreren.prost.tracker.TrackContext;
import dev.obreren.prost.tracker.Tracker;
import dev.obreren.prost.tracker.Trackers;
import dev.obreren.prost.tracker.Verdict;
import dev.obreren.prost.ui.Fmt;
import dev.obreren.prost.ui.Hud;
import dev.obreren.prost.ui.Sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Function;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * One running challenge, plus the glue that settles it when the timer or an
 * early decision ends it.
 */
public final class ChallengeRun {

    private static final int WATCH_MAX = 3;
    private static final String HIDDEN_CLOCK = "??";

    private final ProstPlugin plugin;
    final Round round;
    public final ChallengeDef def;
    public final Kind kind;
    private final List<UUID> participants;
    private final Tracker tracker;
    private final GameTracker game;
    private final long startedAt;
    private long endsAt;
    private final Map<UUID, Long> doneAt = new HashMap<>();
    private final Map<UUID, BossBar> bars = new HashMap<>();
    // Set the instant one path has claimed the run, so the others stand down.
    private boolean over;
    // The tracker and its listeners are torn down exactly once, however the run ends.
    private boolean released;

    ChallengeRun(ProstPlugin plugin, Round round, ChallengeDef def,
                 Kind kind, List<UUID> participants) {
        this(plugin, round, def, kind, participants, Trackers::create);
    }

    /** A run whose tracker comes from the given factory. */
    ChallengeRun(ProstPlugin plugin, Round round, ChallengeDef def,
                 Kind kind, List<UUID> participants,
                 Function<TrackContext, Tracker> trackers) {
        this.plugin = plugin;
        this.round = round;
        this.def = def;
        this.kind = kind;
        // The run keeps its own copy, so drop() removes players from this list and never from the
        // caller's.
        this.participants = new ArrayList<>(participants);
        this.tracker = trackers.apply(new TrackContext(plugin, round, def, kind));
        // This is non-null only when the tracker is a GameTracker. Every later branch on a game
        // keys off this one field.
        this.game = tracker instanceof GameTracker g ? g : null;
        this.startedAt = plugin.now();
        // The 1000L keeps the multiplication in long arithmetic. For example, 90 seconds ends at
        // startedAt + 90,000 ms.
        this.endsAt = startedAt + def.seconds() * 1000L;
    }

    boolean involves(UUID playerId) {
        return participants.contains(playerId);
    }

    /** When the clock runs out. With a game this is its deadline. */
    public long endsAt() {
        return endsAt;
    }

    /** A copy of the players this run involves, for callers outside this package. */
    public List<UUID> participants() {
        return List.copyOf(participants);
    }

    public long remainingMs() {
        // Clamped, so a run past its deadline reports 0 rather than a negative span.
        return Math.max(0, endsAt - plugin.now());
    }

    /** The remaining time, hidden while the game hides its clock. */
    public String clock() {
        return hiddenClock() ? HIDDEN_CLOCK : Fmt.clock(remainingMs());
    }

    /** The running game behind this run, or {@code null} for a tracker kept challenge. */
    public GameTracker game() {
        return game;
    }

    /** Whether the game keeps the clock hidden. */
    private boolean hiddenClock() {
        return game != null && game.hiddenClock();
    }

    /** Start clocking and show the challenge to its players. */
    void start() {
        // The tracker starts before the game's deadline is read and before anything is announced.
        tracker.start(online());
        // A game ends when the game says, not when the clock was planned to.
        if (game != null) endsAt = game.deadline();
        announce();
        Bukkit.getPluginManager().callEvent(new ChallengeStartEvent(Views.round(round, this),
                Views.challenge(this)));
        // At start the elapsed fraction is (endsAt - startedAt) / (endsAt - startedAt), so every
        // bar appears full right away instead of waiting for the first tick.
        update(startedAt);
    }

    /** One update: check the gates, the finish line, and the clock. */
    void tick() {
        // Once any path has set over, a late tick does nothing.
        if (over) return;
        if (gateClosed()) {
            cancel("challenge.gate_closed");
            return;
        }

        // Players no longer active in the round are dropped.
        for (UUID pid : new ArrayList<>(participants)) {
            if (!round.isActive(pid)) drop(pid);
        }
        // drop() may have cancelled or finished the run, so the tick stops here rather than
        // settling it twice.
        if (over) return;

        // The tracker is polled before the done checks, so they read this tick's progress.
        tracker.poll(online());
        long now = plugin.now();

        // A game runs its own end checks.
        if (game != null) {
            tickGame(now);
            return;
        }

        for (UUID id : participants) {
            if (doneAt.containsKey(id)) continue;
            if (done(id)) doneAt.put(id, now);
        }

        // The bars are drawn before finish(), which hides them through release().
        update(now);

        if (now >= endsAt || decided()) finish();
    }

    /** One update of a GameTracker driven run, where the game decides when it is done. */
    private void tickGame(long now) {
        // A non-null key both cancels the run and names the message the round is shown.
        String cancelKey = game.cancelKey();
        if (cancelKey != null) {
            cancel(cancelKey);
            return;
        }
        // The game may move its deadline.
        endsAt = game.deadline();

        update(now);

        if (now >= endsAt || game.decided()) finish();
    }

    /** Drop a player who left mid run, which settles a duel down to one contestant. */
    void drop(UUID playerId) {
        // Removing an unknown or already dropped player returns false, so a repeat drop is a
        // no-op.
        if (over || !participants.remove(playerId)) return;
        doneAt.remove(playerId);
        // Tell the game the player is gone.
        if (game != null) game.dropped(playerId);
        if (participants.isEmpty()) {
            // A null key cancels without posting any message.
            cancel(null);
        } else if (kind == Kind.DUEL && participants.size() == 1) {
            // One contestant left, so they win the duel on the spot.
            finish();
        }
    }

    /** End the run without anyone winning or losing. */
    void cancel(String reasonKey) {
        if (over) return;
        // over is set before end() runs, so a listener that re-enters tick, finish or cancel
        // returns at once.
        over = true;
        end(reasonKey);
    }

    /**
     * The no result exit, behind the two above. Its own plugin call is fenced
     * by {@code try/finally} just like the result's, so the director is always told
     * and the round can move on even when a listener throws here too.
     */
    private void end(String reasonKey) {
        try {
            release();
            if (reasonKey != null) Msg.round(round, reasonKey);
            Bukkit.getPluginManager().callEvent(new ChallengeEndEvent(Views.round(round, this),
                    Views.challenge(this), false, List.of(), Map.of()));
        } finally {
            plugin.director().ended(round, false);
        }
    }

    /** Quiet teardown for a run swept up in a round ending, which announces nothing. */
    void stopQuietly() {
        // Unlike cancel, this neither fires ChallengeEndEvent nor tells the director.
        if (over) return;
        over = true;
        release();
    }

    /**
     * Tears the tracker and listeners down once. The bars hide in the {@code finally}
     * so a throwing {@code stop()} cannot leave them on every player's screen.
     */
    private void release() {
        // end(), finish() and stopQuietly() all reach here. The flag keeps tracker.stop() to a
        // single call.
        if (released) return;
        released = true;
        try {
            tracker.stop();
        } finally {
            hideBars();
        }
    }

    /** Whether a dimension the challenge needs has been closed. */
    private boolean gateClosed() {
        return (def.needs().contains(Need.NETHER) && !plugin.hooks().open(World.Environment.NETHER))
                || (def.needs().contains(Need.END) && !plugin.hooks().open(World.Environment.THE_END));
    }

    /** Whether one player has hit the target right now. */
    private boolean done(UUID playerId) {
        boolean slipped = tracker.broken(playerId);
        // An avoid challenge is done while the player has not slipped. Otherwise, with amount 10,
        // a progress of 10 or more counts, unless the player broke.
        return def.avoidType() ? !slipped : tracker.progress(playerId) >= def.amount() && !slipped;
    }

    /** The team target: the per player target times the number playing. */
    private int teamTarget() {
        // With an amount of 5 and 4 players the target is 20. It shrinks when a player is dropped.
        return def.amount() * participants.size();
    }

    /** The team total so far. */
    private int teamSum() {
        // Only current participants count, so a dropped player's progress leaves the sum.
        return participants.stream().mapToInt(tracker::progress).sum();
    }

    /** Whether the outcome is already known and the rest of the clock is wasted. */
    private boolean decided() {
        // Inventory challenges run until the clock ends.
        if ("inventory".equals(def.tracker())) return false;
        boolean anyBroke = participants.stream().anyMatch(tracker::broken);
        boolean allSettled = participants.stream()
                .allMatch(id -> doneAt.containsKey(id) || tracker.broken(id));
        // Game kinds are decided by their game, never here.
        return switch (kind) {
            // In a solo avoid challenge a single slip decides it. In an each avoid challenge it is
            // decided only once everyone has slipped.
            case SOLO -> def.avoidType() ? anyBroke : allSettled;
            case EACH -> def.avoidType() ? participants.stream().allMatch(tracker::broken) : allSettled;
            case TEAM -> def.avoidType() ? anyBroke : teamSum() >= teamTarget();
            // In a race or duel the first finisher ends the run.
            case RACE, DUEL -> !doneAt.isEmpty();
            // tick() asks this only when there is no game. These kinds reach it only if their
            // tracker is not a GameTracker.
            case REACTION, LUCK, VOTE -> throw new IllegalStateException("decided by its game");
        };
    }

    /** The whole settlement, shared by the timer and the early finish. */
    void finish() {
        if (over) return;
        over = true;

        // Judging is fenced so a throw still ends the round.
        Judged judged;
        try {
            // finish() has already set over, so the error path calls end() directly; cancel()
            // would see over and return without ending the round.
            judged = judge();
        } catch (RuntimeException | LinkageError e) {
            // The verdict is lost, but the round must still end.
            try {
                end("challenge.error");
            } catch (RuntimeException | LinkageError again) {
                // A second failure is attached to the first, so the original cause is the one
                // rethrown.
                e.addSuppressed(again);
            }
            // Rethrow so the failure is still reported.
            throw e;
        }
        try {
            // The tracker is stopped and the bars hidden before any result or reward is sent.
            release();
            payOut(judged);
        } finally {
            // The director is told even when payout throws.
            plugin.director().ended(round, true);
        }
    }

    /**
     * The judged result of one run.
     *
     * @param walkover whether a duel was won because the other player left,
     *                 in which case no game specific result line is shown.
     */
    private record Judged(Resolution.Outcome outcome, Map<UUID, Reward> forced,
                          int sum, int target, boolean walkover) {}

    /**
     * Judges the run: a lone duel player wins, a game gives its own verdict
     * with any game specific rewards, and otherwise the tracker progress is resolved.
     */
    private Judged judge() {
        // A last poll, so progress made since the final tick still counts.
        tracker.poll(online());
        int target = teamTarget();
        int sum = teamSum();

        // A player left alone in a duel wins it.
        if (kind == Kind.DUEL && participants.size() == 1) {
            // No drinks are given, and the remaining player is the only winner.
            return new Judged(
                    new Resolution.Outcome(Map.of(), List.copyOf(participants), null, true),
                    Map.of(), sum, target, true);
        }

        if (game != null) {
            Verdict v = game.verdict();
            // The outcome counts as a success when the game names at least one winner.
            return new Judged(new Resolution.Outcome(v.drinks(), v.winners(), null, !v.winners().isEmpty()),
                    v.forced(), sum, target, false);
        }

        long now = plugin.now();
        // A player standing exactly on the buzzer still counts as done.
        for (UUID id : participants) {
            if (!doneAt.containsKey(id) && done(id)) doneAt.put(id, now);
        }
        List<Resolution.Progress> ps = new ArrayList<>();
        for (UUID id : participants) {
            ps.add(new Resolution.Progress(id, tracker.progress(id), done(id), tracker.broken(id),
                    doneAt.getOrDefault(id, 0L)));
        }
        Collections.shuffle(ps);   // so an exact finishing tie is honest
        return new Judged(Resolution.resolve(kind, def.avoidType(), def.sips(), target, ps), Map.of(), sum, target, false);
    }

    /** Posts the result, drinks the losers, grants rewards, and calls {@link ChallengeEndEvent}. */
    private void payOut(Judged judged) {
        Resolution.Outcome o = judged.outcome();
        announceResult(o, judged.sum(), judged.target(), judged.walkover());

        for (UUID id : participants) {
            Member m = round.member(id);
            // A player no longer in the round gets no tally and no stats.
            if (m == null) continue;
            boolean won = o.winners().contains(id);
            // In a game a player can be neither winner nor loser and then earns no stat.
            boolean lost = lost(o, id);
            if (won) m.tally.won++;
            if (lost) m.tally.lost++;
            if (won || lost) {
                plugin.stats().add(id, m.name, won ? StatsField.WON : StatsField.LOST, 1);
            }
        }

        // Drinks follow the outcome's map, not the participant list.
        o.drinks().forEach((id, sips) -> plugin.sips().drink(round, id, sips,
                SipLedger.Source.CHALLENGE, viewer -> Msg.esc(def.name(Msg.lang(viewer)))));

        // Rewards come last. A team challenge grants one team reward through its MVP.
        if (kind == Kind.TEAM) {
            // The MVP grant carries the winners list, and it happens at most once per run.
            if (!o.rewarded().isEmpty()) plugin.rewards().grant(round, o.mvp(), def, true, o.winners());
        } else {
            for (UUID winner : o.rewarded()) {
                // A game's own reward for this winner replaces the standard grant.
                Reward forced = judged.forced().get(winner);
                if (forced != null) plugin.rewards().give(round, winner, def, forced);
                else plugin.rewards().grant(round, winner, def, false, List.of());
            }
        }

        // This event is not fenced. If a listener throws, finish() still tells the director
        // through its finally block.
        Bukkit.getPluginManager().callEvent(new ChallengeEndEvent(Views.round(round, this),
                Views.challenge(this), true, o.winners(), o.drinks()));
    }

    // From here down: presentation.

    /**
     * Tells every round member what runs: a title, the chat lines with time and
     * stakes, and a ding. Spectators see who plays instead of the headline.
     */
    private void announce() {
        // Every round member is told, spectators included. Offline members are skipped.
        for (UUID id : round.members.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue;
            String lang = Msg.lang(id);
            String headline = kindAndName(id, lang);                      // "Solo · The Escalator"
            String goal = Msg.esc(def.text(lang)) + teamGoal(id);   // the goal + target line

            // Players see the headline; spectators see who plays and that they are watching.
            if (participants.contains(id)) {
                Hud.announce(p, "<primary>" + headline + "</primary>", "<white>" + goal);
            } else {
                Hud.announce(p, "<primary>" + whoPlays(id, lang) + "</primary>",
                        "<white>" + goal + " " + Msg.str(id, "challenge.watching"));
            }

            // Only solo and duel name their players. A duel joins the two names with the versus
            // word.
            String who = kind == Kind.SOLO || kind == Kind.DUEL
                    ? " " + Msg.str(id, "challenge.who",
                            V.mm("names", names(participants, kind == Kind.DUEL ? versus(id) : ", ")))
                    : "";
            Msg.send(p, "<primary>" + headline + "</primary>" + who);
            Msg.send(p, "<white>" + goal);
            // This shows the planned length from the definition, not a game's own deadline.
            Msg.tell(p, "challenge.time",
                    V.of("time", hiddenClock() ? HIDDEN_CLOCK : Fmt.clock(def.seconds() * 1000L)),
                    V.mm("stakes", stakes(id)));

            Sounds.ding(p);
        }
    }

    /** The "Kind · Challenge name" line that headlines a challenge. */
    private String kindAndName(UUID viewerId, String lang) {
        return Msg.str(viewerId, "kind." + kind.key) + " · " + Msg.esc(def.name(lang));
    }

    /** A team challenge's collective target, shown to everyone, or empty for other kinds. */
    private String teamGoal(UUID viewerId) {
        return kind == Kind.TEAM
                ? " " + Msg.str(viewerId, "challenge.team_goal", V.of("target", teamTarget())) : "";
    }

    /** The headline a spectator sees: who plays, or the kind and name. */
    private String whoPlays(UUID viewerId, String lang) {
        return switch (kind) {
            case SOLO -> Msg.str(viewerId, "challenge.solo_plays",
                    V.mm("names", names(participants, ", ")));
            case DUEL -> names(participants, versus(viewerId));
            default -> kindAndName(viewerId, lang);
        };
    }

    /** What is at stake, in the viewer's words; a game may word its own. */
    private String stakes(UUID viewerId) {
        // A game that returns null falls back to the standard stakes for the kind.
        String own = game == null ? null : game.stakes(viewerId);
        if (own != null) return own;
        V sips = V.mm("sips", Msg.sips(viewerId, def.sips()));
        V reward = V.mm("reward", Rewards.offered(viewerId, def, kind == Kind.TEAM));
        return switch (kind) {
            case SOLO -> Msg.str(viewerId, "challenge.stakes.solo", sips, reward);
            case EACH -> Msg.str(viewerId, "challenge.stakes.each", sips, reward);
            case TEAM -> Msg.str(viewerId, "challenge.stakes.team", sips, reward);
            case RACE -> Msg.str(viewerId, "challenge.stakes.race", sips);
            case DUEL -> Msg.str(viewerId, "challenge.stakes.duel", sips);
            case REACTION -> Msg.str(viewerId, "challenge.stakes.reaction", sips);
            case LUCK -> Msg.str(viewerId, "challenge.stakes.luck", sips);
            case VOTE -> Msg.str(viewerId, "challenge.stakes.vote", sips);
        };
    }

    /** The result line and the round title, each reading for the player who sees it. */
    private void announceResult(Resolution.Outcome o, int sum, int target, boolean walkover) {
        for (UUID id : round.members.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue;
            String lang = Msg.lang(id);
            // A custom line, when a game has one, replaces the standard one whole.
            String custom = game != null && !walkover ? game.result(id) : null;
            Msg.tell(p, "result.line", V.of("name", def.name(lang)),
                    V.mm("result", custom != null ? custom : resultLine(id, o, sum, target)));
            boolean won = o.winners().contains(id);
            // Only participants who won or lost get a title. Spectators and undecided players see
            // just the chat line.
            if (participants.contains(id) && (won || lost(o, id))) {
                Hud.title(p, Msg.str(id, won ? "result.won" : "result.lost"), "<gray>" + Msg.esc(def.name(lang)));
                if (won) Sounds.win(p);
            }
        }
    }

    /** The result sentence in a viewer's own words. */
    private String resultLine(UUID viewerId, Resolution.Outcome o, int sum, int target) {
        // A team that made it without a player who broke names its winners, as the other kinds do.
        if (kind == Kind.TEAM && (!o.success() || o.drinks().isEmpty())) {
            return o.success() ? Msg.str(viewerId, "result.team_ok")
                    : Msg.str(viewerId, "result.team_missed", V.of("sum", sum), V.of("target", target));
        }
        if (o.winners().isEmpty()) return Msg.str(viewerId, "result.nobody");
        boolean noReward = o.rewarded().isEmpty();
        return Msg.str(viewerId, "result.made_it", V.mm("winners", names(o.winners(), ", ")))
                + (noReward ? " " + Msg.str(viewerId, "result.no_reward") : "");
    }

    private boolean lost(Resolution.Outcome o, UUID id) {
        // In a game only those made to drink lose; otherwise everyone who did not win.
        return game == null ? !o.winners().contains(id) : o.drinks().containsKey(id);
    }

    /** "Alex, Sam" out of member names, individually escaped. */
    private String names(List<UUID> ids, String separator) {
        StringJoiner j = new StringJoiner(separator);
        for (UUID id : ids) {
            Member m = round.member(id);
            // A player who already left the round shows as "?".
            j.add(Msg.esc(m == null ? "?" : m.name));
        }
        return j.toString();
    }

    private static String versus(UUID viewerId) {
        // Trimmed and then padded, so there is exactly one space on each side whatever spacing the
        // message has.
        return " " + Msg.str(viewerId, "challenge.versus").trim() + " ";
    }

    // Boss bar per round member, plus the players' action bar.

    private void update(long now) {
        // This is the share of time left, clamped to 0..1. Starting at 0 with an end at 60,000, a
        // now of 15,000 gives 0.75. A hidden clock keeps the bar full.
        float left = hiddenClock() ? 1f : Math.max(0f,
                Math.min(1f, (float) (endsAt - now) / (endsAt - startedAt)));
        String clock = hiddenClock() ? HIDDEN_CLOCK : Fmt.clock(endsAt - now);

        // Hide the bars of players no longer in the round.
        for (UUID gone : new ArrayList<>(bars.keySet())) {
            if (!round.members.containsKey(gone)) hideBar(gone);
        }

        for (UUID id : round.members.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue;
            // Each member has one bar, created on first sight and reused on every later tick.
            BossBar bar = bars.computeIfAbsent(id, k -> BossBar.bossBar(Component.empty(), 1f,
                    Hud.color(kind), BossBar.Overlay.PROGRESS));
            p.showBossBar(bar);

            // A player reads their own progress; a spectator reads how the players are doing.
            boolean playing = participants.contains(id);
            String status = playing ? "<white>" + progressText(id, id) : watchText(id);
            bar.name(Msg.mm("<hl>" + Msg.esc(def.name(Msg.lang(id))) + " <dark_gray>· "
                    + status + " <dark_gray>· <gray>" + clock
                    + (playing ? "" : " " + Msg.str(id, "challenge.bar_watching"))));
            bar.progress(left);

            // Players get a reminder of what is left and of the clock.
            if (playing) Hud.actionBar(p, hint(id) + " <dark_gray>- <white>" + clock);
        }
    }

    /** Every playing player's status in one line, shown to a spectator. */
    private String watchText(UUID viewerId) {
        // A team challenge has one number to read, the team's own.
        if (kind == Kind.TEAM && !def.avoidType()) {
            // Only a team that collects toward a target shows the shared sum. A team avoid
            // challenge lists its players.
            return "<white>" + teamSum() + "/" + teamTarget();
        }
        StringJoiner line = new StringJoiner(" <dark_gray>· ");
        for (int i = 0; i < participants.size(); i++) {
            // The bar is one line, so only the first few players are listed and the rest counted.
            if (i == WATCH_MAX) {
                // With 5 players the first 3 are listed, followed by "+2".
                line.add("<gray>+" + (participants.size() - WATCH_MAX));
                break;
            }
            UUID id = participants.get(i);
            Member m = round.member(id);
            line.add("<white>" + Msg.esc(m == null ? "?" : m.name) + " " + progressText(viewerId, id));
        }
        return line.toString();
    }

    /** What a player is reminded of: what is still missing, or that they slipped. */
    private String hint(UUID id) {
        // A game words its own live state, which no tracker line could hold.
        if (game != null) return game.status(id, id);
        if (def.avoidType()) return Msg.str(id, tracker.broken(id) ? "challenge.hint.broken" : "challenge.hint.hold");
        if (tracker.broken(id)) return Msg.str(id, "challenge.hint.out");
        // What this player is asked for: their own mark, or the team's whole.
        int missing = kind == Kind.TEAM ? teamTarget() - teamSum() : def.amount() - tracker.progress(id);
        // A player recorded as done reads as done, even if the live count later shows something
        // missing.
        return missing > 0 && !doneAt.containsKey(id)
                ? Msg.str(id, "challenge.hint.to_go", V.of("missing", missing))
                : Msg.str(id, "challenge.hint.done");
    }

    /** One player's status in a viewer's own words. */
    private String progressText(UUID viewerId, UUID playerId) {
        // A game names its own score, which the tracker's count never was.
        if (game != null) return game.status(viewerId, playerId);
        if (def.avoidType()) return Msg.str(viewerId, tracker.broken(playerId)
                ? "challenge.progress.broken" : "challenge.progress.holding");
        if (tracker.broken(playerId)) return Msg.str(viewerId, "challenge.progress.out");
        // A team is read as one number: the team's sum against the team's target.
        if (kind == Kind.TEAM) return teamSum() + "/" + teamTarget();
        if (doneAt.containsKey(playerId)) return Msg.str(viewerId, "challenge.progress.done");
        // Progress is capped at the target.
        return Math.min(tracker.progress(playerId), def.amount()) + "/" + def.amount();
    }

    private void hideBar(UUID id) {
        BossBar bar = bars.remove(id);
        Player p = Bukkit.getPlayer(id);
        // The bar leaves the map even when the player is offline and cannot be told to hide it.
        if (bar != null && p != null) p.hideBossBar(bar);
    }

    private void hideBars() {
        for (UUID id : new ArrayList<>(bars.keySet())) hideBar(id);
    }

    /**
     * The tracker is handed only the participants who are online right now.
     */
    private List<Player> online() {
        List<Player> out = new ArrayList<>();
        for (UUID id : participants) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) out.add(p);
        }
        return out;
    }
}
