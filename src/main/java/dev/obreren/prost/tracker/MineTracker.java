/*
 * Adds one to a tracked player's progress for each target block they break. Blocks that the
 * plugin's placed-block record lists for this round are skipped, so placing a block and breaking
 * it again earns nothing.
 */
package dev.obreren.prost.tracker;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;

/** Counts the target blocks a tracked player breaks, but no block a round member placed. */
final class MineTracker extends BaseTracker {

    private final Set<Material> targets;

    MineTracker(TrackContext ctx) {
        super(ctx);
        targets = materials(ctx.def().targets());
    }

    /**
     * Because of ignoreCancelled, a break that another handler cancelled is never counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMine(BlockBreakEvent e) {
        if (targets.contains(e.getBlock().getType()) && tracks(e.getPlayer())
                && !ctx.plugin().placed().contains(ctx.round(), e.getBlock()))
            progress.merge(e.getPlayer().getUniqueId(), 1, Integer::sum);
    }
}
