/*
 * Replaces each tracked online player's progress on every poll with the number of target items in
 * their inventory, so progress falls as well as rises.
 */
package dev.obreren.prost.tracker;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** How many target items a tracked player holds right now. */
final class InventoryTracker extends BaseTracker {

    private final Set<Material> targets;

    InventoryTracker(TrackContext ctx) {
        super(ctx);
        targets = materials(ctx.def().targets());
    }

    @Override
    public void poll(List<Player> online) {
        for (Player p : online) {
            if (!tracks(p)) continue;
            int n = 0;
            // Empty slots are null, hence the check; amounts add up, so stacks of 16 and 5 give
            // 21.
            for (ItemStack it : p.getInventory().getContents())
                if (it != null && targets.contains(it.getType())) n += it.getAmount();
            progress.put(p.getUniqueId(), n);
        }
    }
}
