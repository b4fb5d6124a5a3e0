/*
 * Scores how high a tracked player stands on a block they placed themselves, measured against
 * their block height when the challenge began. Placements are recorded by location as they happen.
 * Each poll checks the block under the player's feet against that record and keeps each player's
 * best height.
 */
package dev.obreren.prost.tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockPlaceEvent;

/** The most blocks above their starting height a tracked player stood on a block they placed. */
final class TowerTracker extends BaseTracker {

    private final Map<UUID, Integer> startY = new HashMap<>();
    /** The blocks placed during the challenge and who placed them. */
    private final Map<Location, UUID> placedBy = new HashMap<>();

    TowerTracker(TrackContext ctx) {
        super(ctx);
    }

    @Override
    protected void begin(List<Player> ps) {
        for (Player p : ps) startY.put(p.getUniqueId(), p.getLocation().getBlockY());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBuild(BlockPlaceEvent e) {
        // A later placement at the same location overwrites the earlier placer.
        placedBy.put(e.getBlock().getLocation(), e.getPlayer().getUniqueId());
    }

    @Override
    public void poll(List<Player> online) {
        for (Player p : online) {
            Location at = p.getLocation();
            // This is the block under the feet: feet at 71.0 give ceil 71 - 1 = 70, so with a
            // start of 64, y + 1 - from scores 7.
            int y = (int) Math.ceil(at.getY()) - 1;
            UUID id = p.getUniqueId();
            Integer from = startY.get(id);
            if (from != null && tracks(p) && id.equals(placedBy.get(
                    at.getWorld().getBlockAt(at.getBlockX(), y, at.getBlockZ()).getLocation())))
                progress.merge(id, y + 1 - from, Math::max);
        }
    }
}
