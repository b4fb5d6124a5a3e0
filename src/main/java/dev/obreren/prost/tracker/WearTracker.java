package dev.obreren.prost.tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Counts, for every tracked player, the seconds spent wearing one of the
 * target materials on the head.
 */
final class WearTracker extends BaseTracker {

    private final Set<Material> targets;
    /** Milliseconds worn so far, kept exact between polls. */
    private final Map<UUID, Long> wornMs = new HashMap<>();
    /**
     * Set in begin, so the first step runs from the start of the game.
     */
    private long lastPoll;

    WearTracker(TrackContext ctx) {
        super(ctx);
        targets = materials(ctx.def().targets());
    }

    @Override
    protected void begin(List<Player> ps) { lastPoll = System.currentTimeMillis(); }

    @Override
    public void poll(List<Player> online) {
        long now = System.currentTimeMillis();
        // Wall-clock time since the previous poll. A player wearing a target at poll time is
        // credited the whole step.
        long step = now - lastPoll;
        lastPoll = now;
        for (Player p : online) {
            if (!tracks(p)) continue;
            ItemStack head = p.getInventory().getHelmet();
            if (head != null && targets.contains(head.getType())) {
                // Exact milliseconds add up between polls so that no fractions are lost.
                long total = wornMs.merge(p.getUniqueId(), step, Long::sum);
                // Whole seconds, rounded down: 2400 ms plus 1100 ms makes 3500 ms, which reads 3.
                progress.put(p.getUniqueId(), (int) (total / 1000L));
            }
        }
    }
}
