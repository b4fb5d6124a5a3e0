package dev.obreren.prost.tracker;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;

/** Counts the target items a tracked player picks up, by their amount. */
final class CollectTracker extends BaseTracker {

    private final Set<Material> targets;

    CollectTracker(TrackContext ctx) {
        super(ctx);
        targets = materials(ctx.def().targets());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCollect(EntityPickupItemEvent e) {
        ItemStack it = e.getItem().getItemStack();
        if (e.getEntity() instanceof Player p && targets.contains(it.getType()) && tracks(p))
            progress.merge(p.getUniqueId(), it.getAmount() - e.getRemaining(), Integer::sum);
    }
}
