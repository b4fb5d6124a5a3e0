/*
 * Measures time spent close by summing the gaps between polls. Each poll takes the time since the
 * previous poll and decides, for each tracked online player, whether they are close under the
 * card's mode. It then adds the gap to that player's millisecond total and turns the whole seconds
 * into progress. begin sets lastPoll, so the first gap starts at the game's start.
 */
package dev.obreren.prost.tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Whole seconds a tracked player spent close: {@code all}, every tracked
 * participant within {@code value} blocks of each other; {@code hug}, within
 * {@code value} blocks of another round member; {@code block}, within
 * {@code value} blocks of a target block.
 */
final class ProximityTracker extends BaseTracker {

    private final double range;
    private final Set<Material> targets;
    private final Map<UUID, Long> closeMs = new HashMap<>();
    private long lastPoll;

    ProximityTracker(TrackContext ctx) {
        super(ctx);
        // value must hold a number, or parseDouble throws while the tracker is built.
        range = Double.parseDouble(ctx.def().value().trim());
        targets = materials(ctx.def().targets());
    }

    @Override
    protected void begin(List<Player> ps) { lastPoll = ctx.plugin().now(); }

    @Override
    public void poll(List<Player> online) {
        // The whole gap is credited to anyone close now, even if they only came close partway
        // through it.
        long now = ctx.plugin().now(), step = now - lastPoll;
        lastPoll = now;
        List<Player> in = online.stream().filter(this::tracks).toList();
        // In all mode a lone tracked player never counts: at least two are needed, and every pair
        // must be near.
        boolean all = "all".equals(ctx.def().mode()) && in.size() > 1
                && in.stream().allMatch(a -> in.stream().allMatch(b -> near(a.getLocation(), b.getLocation())));
        for (Player p : in) {
            boolean close = switch (ctx.def().mode()) {
                case "all" -> all;
                // Compares against every other round member who is online, tracked or not.
                case "hug" -> ctx.round().members.keySet().stream().filter(id -> !id.equals(p.getUniqueId()))
                        .map(Bukkit::getPlayer).anyMatch(o -> o != null && near(p.getLocation(), o.getLocation()));
                default -> nearBlock(p.getLocation());
            };
            // Milliseconds are kept so that fractions add up: two 600 ms steps give 1200 ms and
            // progress 1. A player who is not close keeps their progress.
            if (close) progress.put(p.getUniqueId(), (int) (closeMs.merge(p.getUniqueId(), step, Long::sum) / 1000L));
        }
    }

    private boolean near(Location a, Location b) {
        // Different worlds are never near; the world check comes first because Location.distance
        // throws across worlds.
        return a.getWorld().equals(b.getWorld()) && a.distance(b) <= range;
    }

    private boolean nearBlock(Location at) {
        // Scans a cube around the player with the range rounded up, so range 2.5 gives r 3 and 343
        // blocks. Only blocks whose centre lies within range count, which drops the cube's
        // corners.
        int r = (int) Math.ceil(range);
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            Location b = at.clone().add(x, y, z);
            if (targets.contains(b.getBlock().getType())
                    && near(at, b.getBlock().getLocation().add(0.5, 0.5, 0.5))) return true;
        }
        return false;
    }
}
