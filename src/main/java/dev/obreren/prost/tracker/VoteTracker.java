package dev.obreren.prost.tracker;

import dev.obreren.prost.config.GameConfig;
import dev.obreren.prost.game.Returns;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.menu.GameMenu;
import dev.obreren.prost.menu.Items;
import dev.obreren.prost.ui.Hud;
import dev.obreren.prost.ui.Sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * Everyone builds and marks a spot, then the builds are shown one after
 * another in random order - optionally teleporting the players to each
 * spot - and then everyone votes for someone other than themselves in a
 * menu. The verdict comes from {@link VoteRules}.
 *
 * Visitors are raised above a blocked spot by at most {@link #MAX_RAISE}
 * blocks; a build that cannot be visited is announced and skipped.
 */
public final class VoteTracker extends BaseTracker implements GameTracker {

    /**
     * Phases only move forward: BUILD, then SHOW, then VOTE.
     */
    private enum Phase { BUILD, SHOW, VOTE }

    private static final long SECOND_MS = 1000L;
    /**
     * cancelKey checks this minimum only while building; after that MIN_VOTERS applies.
     */
    private static final int  MIN_BUILDERS = 3; // 2 alone is no show
    private static final int  MIN_VOTERS = 2;   // players needed once building is over
    private static final String PORTRAIT = "portrait";
    // How far above a blocked spot visitors may be raised until two blocks
    // are free for them. If that is not enough, the build is skipped.
    private static final int  MAX_RAISE = 16;

    /**
     * The players of the round, in join order. A drop removes the player here, and this order also
     * breaks ties in the result.
     */
    private final List<UUID> order = new ArrayList<>();
    /**
     * One spot per player; marking again replaces the earlier spot.
     */
    private final Map<UUID, Location> spots = new LinkedHashMap<>();
    /**
     * Voter to chosen builder, so each voter holds at most one vote.
     */
    private final Map<UUID, UUID> votes = new HashMap<>();
    private final Map<UUID, GameMenu> menus = new HashMap<>();
    /**
     * A shuffled copy of order taken when building ends. It never shrinks, so showNext skips
     * builders who have left.
     */
    private final List<UUID> tour = new ArrayList<>();
    // Players currently being teleported through the tour.
    private final Set<UUID> touring = new LinkedHashSet<>();
    /**
     * True only if Returns remembered someone. Otherwise nobody is moved and standing() returns
     * the spot unchanged.
     */
    private boolean teleporting;
    /**
     * Stays empty outside portrait mode, so models.get gives null and no model is announced.
     */
    private Map<UUID, UUID> models = Map.of(); // player → who to draw
    private Phase phase = Phase.BUILD;
    /**
     * Starts at -1 because showNext increments before reading, so the first build shown is index
     * 0.
     */
    private int shown = -1;
    private boolean startTold;
    private long buildEndsAt, viewEndsAt, voteEndsAt;

    VoteTracker(TrackContext ctx) {
        super(ctx);
    }

    @Override
    protected void begin(List<Player> ps) {
        // The long factor keeps the product from overflowing int, e.g. 300 s becomes 300000 ms.
        buildEndsAt = ctx.plugin().now() + ctx.def().seconds() * SECOND_MS;
        for (Player p : ps) order.add(p.getUniqueId());
        // A derangement needs two or more players because nobody may draw themselves.
        if (PORTRAIT.equals(ctx.def().mode()) && order.size() >= 2)
            models = VoteRules.derangement(order, rnd());
    }

    /** Mark the spot: /prost here, during the build window. */
    public boolean mark(Player p) {
        UUID id = p.getUniqueId();
        // Spots can be marked only while building and only by players of the round.
        if (phase != Phase.BUILD || !order.contains(id)) {
            Msg.error(p, "game.vote.not_now");
            return false;
        }
        Location at = p.getLocation();
        if (!inGameWorld(at)) {
            Msg.error(p, "game.vote.wrong_world");
            return false;
        }
        if (gateClosed(at)) {
            // No spots in a Nether or End that is currently closed.
            Msg.error(p, "game.vote.gate_closed");
            return false;
        }
        if (excluded(at)) {
            // No spots inside excluded regions.
            Msg.error(p, "game.vote.excluded");
            return false;
        }
        spots.put(id, at);
        Msg.tell(p, "game.vote.marked", place(id, at));
        Sounds.success(p);
        return true;
    }

    /**
     * A copy in marking order that leaves out spots whose world is not loaded.
     */
    Map<UUID, Location> spots() {
        Map<UUID, Location> out = new LinkedHashMap<>();
        for (UUID id : spots.keySet()) {
            Location spot = spotOf(id);
            if (spot != null) out.put(id, spot);
        }
        return out;
    }

    @Override
    public long deadline() {
        return switch (phase) {
            case BUILD -> buildEndsAt;
            case SHOW  -> viewEndsAt;
            case VOTE  -> voteEndsAt;
        };
    }

    @Override
    public boolean decided() {
        return false; // votes can split; the window always closes
    }

    @Override
    public Verdict verdict() {
        return VoteRules.verdict(order, votes, ctx.def().sips());
    }

    @Override
    public String cancelKey() {
        // Null means the game goes on. Once building is over, two players are enough.
        return order.size() < (phase == Phase.BUILD ? MIN_BUILDERS : MIN_VOTERS) ? "game.vote.too_few" : null;
    }

    @Override
    public String status(UUID viewer, UUID who) {
        boolean own = viewer.equals(who);
        return switch (phase) {
            case BUILD -> {
                Location spot = spotOf(who);
                yield !own
                    ? Msg.str(viewer, spot == null ? "game.vote.building" : "game.vote.has_spot")
                    : spot == null
                        ? Msg.str(viewer, "game.vote.build")
                        : Msg.str(viewer, "game.vote.built", place(who, spot));
            }
            case SHOW -> {
                // shown always points into the tour during SHOW, because showNext leaves SHOW when
                // it runs past the end.
                UUID b = tour.get(shown);
                yield own
                    ? Msg.str(viewer, "game.vote.showing", V.of("name", name(b)))
                    : Msg.str(viewer, who.equals(b) ? "game.vote.on_show" : "game.vote.looking");
            }
            case VOTE -> {
                UUID v = votes.get(who);
                yield own
                    ? v == null ? Msg.str(viewer, "game.vote.choose")
                                : Msg.str(viewer, "game.vote.voted", V.of("name", name(v)))
                    : Msg.str(viewer, v == null ? "game.vote.voting" : "game.vote.has_voted");
            }
        };
    }

    @Override
    public String result(UUID viewer) {
        // No ranking exists before the vote phase.
        if (phase != Phase.VOTE) return null;
        Map<UUID, Integer> counts = VoteRules.counts(order, votes);
        List<UUID> ranked = new ArrayList<>(order);
        // The sort is stable, so equal tallies keep the round's order.
        ranked.sort(Comparator.comparingInt(
                (UUID id) -> counts.get(id)).reversed());
        StringJoiner j = new StringJoiner(" <dark_gray>· ");
        for (UUID id : ranked)
            j.add("<white>" + Msg.esc(name(id)) + " <hl>" + counts.get(id));
        return Msg.str(viewer, "game.vote.result", V.mm("votes", j.toString()));
    }

    @Override
    public void dropped(UUID id) {
        // If the dropped player's build is on show, the tour moves on.
        boolean onShow = phase == Phase.SHOW && id.equals(tour.get(shown));
        // A player on the tour is sent back to where they were.
        if (touring.remove(id)) bringBack(id);
        order.remove(id);
        spots.remove(id);
        votes.remove(id);
        close(id, menus.remove(id));
        // Votes for the dropped player are withdrawn and their voters told.
        List<UUID> voters = new ArrayList<>();
        // The voters are collected first because removing from votes while iterating it would
        // throw.
        votes.forEach((voter, builder) -> { if (builder.equals(id)) voters.add(voter); });
        for (UUID voter : voters) {
            votes.remove(voter);
            Player p = Bukkit.getPlayer(voter);
            if (p != null) Msg.tell(p, "game.vote.vote_gone", V.of("name", name(id)));
        }
        // The left builder's slot vanishes from everyone's window.
        for (GameMenu m : menus.values()) m.redraw();
        // If the drop leaves too few players, the tour is not advanced.
        if (onShow && cancelKey() == null) showNext(); // on to the next build
    }

    @Override
    public boolean reopen(Player p) {
        GameMenu m = menus.get(p.getUniqueId());
        // There is no menu before the vote, or for a player who was offline when it started.
        if (m == null) return false;
        m.open();
        return true;
    }

    @Override
    public void poll(List<Player> online) {
        // The start notice goes out on the first poll.
        if (!startTold) tellStart();
        long now = ctx.plugin().now();
        // At most one step per poll. If there are too few builders, endBuilding leaves the phase
        // at BUILD and cancelKey reports too_few.
        if (phase == Phase.BUILD && now >= buildEndsAt) endBuilding();
        else if (phase == Phase.SHOW && now >= viewEndsAt) showNext();
    }

    @Override
    public void stop() {
        // Bring visitors back first, then close all menus.
        endTour();
        super.stop();
        menus.forEach((id, m) -> close(id, m));
        menus.clear();
    }

    /**
     * Tells every online player the spot command and, in portrait mode,
     * whom to draw. Runs once, from {@link #poll(List)}.
     */
    private void tellStart() {
        // Set first so the notice is sent only once.
        startTold = true;
        for (UUID id : order) {
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue;
            Msg.tell(p, "game.vote.here_button", V.of("cmd", "/prost here"));
            UUID model = models.get(id);
            if (model != null)
                Msg.tell(p, "game.vote.model", V.of("name", name(model)));
        }
    }

    private void endBuilding() {
        if (order.size() < MIN_BUILDERS) return; // too few builders
        // Players without a spot get their current location, if allowed.
        for (UUID id : order) {
            Player p = Bukkit.getPlayer(id);
            if (!spots.containsKey(id) && p != null) {
                Location at = p.getLocation();
                // Same checks as /prost here.
                if (inGameWorld(at) && !gateClosed(at) && !excluded(at))
                    spots.put(id, at);
            }
        }
        // Show the builds in random order.
        tour.addAll(order);
        Collections.shuffle(tour, rnd());
        phase = Phase.SHOW;
        startTour();
        // startTour must run first, because standing() depends on teleporting.
        showNext();
    }

    // ---- the (optional) tour ----

    private void startTour() {
        if (!games().voteTeleport()) return; // looking happens where you stand
        // Remember where every online, living player stands so they can be
        // brought back after the tour.
        Map<UUID, Location> where = new LinkedHashMap<>();
        for (UUID id : order) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && !p.isDead()) where.put(id, p.getLocation());
        }
        // Only players whose place was remembered are put on the tour.
        teleporting = returns().remember(where);
        if (!teleporting) return; // nothing remembered, nobody is moved
        touring.addAll(where.keySet());
        for (UUID id : touring)
            Msg.tell(Bukkit.getPlayer(id), "game.vote.visiting");
    }

    private void showNext() {
        // The loop runs until one build can be shown. If none can, the vote starts at once.
        while (++shown < tour.size()) {
            UUID builder = tour.get(shown);
            if (!order.contains(builder)) continue; // quit between the timed steps
            Location spot = spotOf(builder);
            // Nobody is teleported into a dimension whose gate is closed.
            boolean closed = teleporting && spot != null && gateClosed(spot);
            Location stand = closed ? null : standing(spot);
            present(builder, spot, stand, closed);
            if (stand != null) {
                // Each shown build gets its own viewing window.
                viewEndsAt = ctx.plugin().now() + games().voteViewSeconds() * SECOND_MS;
                return;
            }
        }
        startVote(); // everyone's been looked at
    }

    /**
     * The first place at or above the spot, at most {@link #MAX_RAISE}
     * blocks up, with two free blocks for a player; null if there is none.
     * Without teleporting the spot is returned as it is.
     */
    private Location standing(Location spot) {
        if (spot == null || !teleporting) return spot;
        Block feet = spot.getBlock();
        // Checks raises 0 to 16, each with the block above it, so the highest block tested is 17
        // above the feet.
        for (int up = 0; up <= MAX_RAISE; up++) {
            Block b = feet.getRelative(BlockFace.UP, up);
            if (!b.isSolid() && !b.getRelative(BlockFace.UP).isSolid()) {
                // Returns the stored spot itself, which must not be changed.
                if (up == 0) return spot; // no copy made: the common case is free
                Location raised = spot.clone();
                // Snaps to the block's bottom while keeping x, z, yaw and pitch. For example, y
                // 64.5 free at up 2 becomes y 66.0.
                raised.setY(feet.getY() + up);
                return raised;
            }
        }
        return null;
    }

    /** One viewing step for every player of the round, teleported or not. */
    private void present(UUID builder, Location spot, Location stand, boolean closed) {
        // The teleport happens once, before each member is told.
        if (stand != null && teleporting) visit(builder, stand);
        // Everyone in the round is told, not only the players still in order.
        for (UUID id : ctx.round().members.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue;
            if (stand == null) {
                // Tell why this build cannot be visited.
                V who = V.of("name", name(builder));
                if (spot == null) Msg.tell(p, "game.vote.show_missing", who);
                else if (closed) Msg.tell(p, "game.vote.unvisitable_closed", who);
                else Msg.tell(p, "game.vote.unvisitable", who,
                        V.of("blocks", MAX_RAISE));
                continue;
            }
            String title = "<primary>" + Msg.str(id, "game.vote.show_title",
                    V.of("name", name(builder))) + "</primary>";
            Hud.title(p, title, Msg.str(id, "game.vote.show_place", place(builder, spot)));
            Msg.tell(p, "game.vote.show_at", place(builder, spot));
            Sounds.ding(p);
        }
    }

    private void visit(UUID builder, Location stand) {
        for (UUID id : touring) {
            Player p = Bukkit.getPlayer(id);
            // Only players whose way back is remembered are moved.
            if (p == null || p.isDead() || !returns().remembers(id)) continue;
            // Vehicles and passengers are dropped first so they do not block the teleport.
            p.leaveVehicle();
            p.eject(); // drop passengers too
            if (!p.teleport(stand))
                Msg.tell(p, "game.vote.visit_refused", V.of("name", name(builder)));
        }
    }

    private void endTour() {
        List<Player> back = new ArrayList<>();
        for (UUID id : touring) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) back.add(p);
        }
        // Only online visitors are passed on, but touring is cleared for everyone.
        returns().bringBackAll(back);
        touring.clear();
    }

    private void bringBack(UUID id) {
        Player p = Bukkit.getPlayer(id);
        if (p == null) return;
        // A failure is logged and does not break the drop.
        try {
            returns().bringBack(p);
        } catch (RuntimeException e) {
            String what = name(id) + " could not be brought back from the tour - their way back is kept";
            ctx.plugin().getLogger().log(Level.WARNING, what, e);
        }
    }

    private void startVote() {
        // Visitors are home before the vote menus open.
        endTour();
        phase = Phase.VOTE;
        voteEndsAt = ctx.plugin().now() + games().voteVoteSeconds() * SECOND_MS;
        for (UUID id : order) {
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue; // a menu without its owner is nobody's menu
            GameMenu m = new GameMenu(ctx.plugin(), p, "game.vote.title", mm -> draw(mm, id));
            // The menu closes when the vote does.
            m.until(voteEndsAt);
            menus.put(id, m);
            m.open();
            Msg.tell(p, "game.vote.vote_now");
            // Tell how to reopen the menu.
            Msg.tell(p, "game.reopen", V.of("cmd", "/prost play"));
        }
    }

    private void draw(GameMenu m, UUID viewer) {
        // Self-votes are excluded. Builders beyond MenuSlots.MAX get no button.
        List<UUID> others = order.stream().filter(id -> !id.equals(viewer))
            .limit(MenuSlots.MAX).toList();
        UUID choice = votes.get(viewer);
        for (int i = 0; i < others.size(); i++) {
            UUID builder = others.get(i);
            boolean chosen = builder.equals(choice);
            List<String> lore = List.of(Msg.str(viewer,
                    chosen ? "game.vote.your_vote" : "game.vote.click"));
            // The slot depends on the number of buttons.
            m.button(MenuSlots.of(i, others.size()),
                Items.head(builder, "<hl>" + Msg.esc(name(builder)), lore),
                // The current choice cannot be clicked again.
                chosen ? null : () -> vote(viewer, builder));
        }
    }

    private void vote(UUID voter, UUID builder) {
        // Clicks after the vote has closed are ignored.
        if (!mayVote(voter, builder)) return;
        // Replaces any earlier vote by this voter.
        votes.put(voter, builder);
        GameMenu m = menus.get(voter);
        if (m != null) m.redraw(); // show the new choice
    }

    private boolean mayVote(UUID voter, UUID builder) {
        // Closes at exactly voteEndsAt and rejects self-votes and players who have left.
        return phase == Phase.VOTE && ctx.plugin().now() < voteEndsAt
            && order.contains(voter) && order.contains(builder)
            && !voter.equals(builder);
    }

    private static void close(UUID id, GameMenu m) {
        Player p = Bukkit.getPlayer(id);
        // Closes only if this menu is open, so another open inventory stays.
        if (m != null && p != null && m.isOpen()) p.closeInventory();
    }

    // ---- spots & places ----

    private boolean inGameWorld(Location at) {
        return ctx.plugin().pluginConfig().gameWorld(at.getWorld().getName());
    }

    /** Whether the hooks exclude this location. */
    private boolean excluded(Location at) {
        return ctx.plugin().hooks().excluded(at);
    }

    /** In the Nether or the End while the hooks report that dimension closed. */
    private boolean gateClosed(Location at) {
        World.Environment env = at.getWorld().getEnvironment();
        // The overworld and other environments never count as closed.
        return (env == World.Environment.NETHER || env == World.Environment.THE_END)
            && !ctx.plugin().hooks().open(env);
    }

    private Location spotOf(UUID builder) {
        Location spot = spots.get(builder);
        // Spots in an unloaded world are treated as having no spot.
        return spot != null && spot.isWorldLoaded() ? spot : null;
    }

    private V[] place(UUID builder, Location at) {
        return new V[] {
            V.of("name", name(builder)), V.of("world", at.getWorld().getName()),
            V.of("x", at.getBlockX()), V.of("y", at.getBlockY()), V.of("z", at.getBlockZ())
        };
    }

    private GameConfig.Games games() { return ctx.plugin().cfg().games(); }
    private Returns returns() { return ctx.plugin().returns(); }
    private Random rnd() { return ctx.plugin().random(); }
}
