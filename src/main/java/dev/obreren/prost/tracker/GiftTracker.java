/*
 * Credits a giver with target items that someone else picks up. onGive records each dropped target
 * item entity against the tracked player who dropped it. onTake looks the picked-up entity up in
 * that map and adds the amount taken to the giver's progress, but only when the taker is a
 * different round member. The givers map is the only state the two handlers share, so a pickup
 * counts only for a drop that was recorded there.
 */
package dev.obreren.prost.tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;

/** Counts the target items a tracked player drops and another round member picks up, for the giver. */
final class GiftTracker extends BaseTracker {

    private final Set<Material> targets;
    /** The dropped item entities and who dropped them. */
    private final Map<UUID, UUID> givers = new HashMap<>();

    GiftTracker(TrackContext ctx) {
        super(ctx);
        targets = materials(ctx.def().targets());
    }

    /**
     * MONITOR with ignoreCancelled runs after the other handlers and skips cancelled drops, so a
     * refused drop never enters givers.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGive(PlayerDropItemEvent e) {
        Item it = e.getItemDrop();
        if (targets.contains(it.getItemStack().getType()) && tracks(e.getPlayer()))
            givers.put(it.getUniqueId(), e.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTake(EntityPickupItemEvent e) {
        UUID giver = givers.get(e.getItem().getUniqueId()), taker = e.getEntity().getUniqueId();
        // The amount counted is what left the ground: a stack of 10 with 3 remaining adds 7.
        // Picking up one's own drop adds nothing, and neither does a pickup by an entity outside
        // the round.
        if (giver != null && !giver.equals(taker) && ctx.round().members.containsKey(taker))
            progress.merge(giver, e.getItem().getItemStack().getAmount() - e.getRemaining(), Integer::sum);
    }
}
