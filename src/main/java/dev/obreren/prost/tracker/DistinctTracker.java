package dev.obreren.prost.tracker;

import dev.obreren.prost.catalogue.Tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;

/**
 * How many different things, of the targets when given, a tracked player
 * has met by the def's {@code source}: blocks mined, items collected,
 * consumed or crafted, entities killed, or biomes stood in.
 */
final class DistinctTracker extends BaseTracker {

    private final String source;
    private final Set<String> wanted;
    private final Map<UUID, Set<String>> seen = new HashMap<>();

    DistinctTracker(TrackContext ctx) {
        super(ctx);
        source = ctx.def().source();
        List<String> names = Tags.resolveAll(ctx.def().targets());
        wanted = names == null ? Set.of() : Set.copyOf(names);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMine(BlockBreakEvent e) {
        if ("mine".equals(source) && !ctx.plugin().placed().contains(ctx.round(), e.getBlock()))
            saw(e.getPlayer(), e.getBlock().getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCollect(EntityPickupItemEvent e) {
        if ("collect".equals(source) && e.getEntity() instanceof Player p)
            saw(p, e.getItem().getItemStack().getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent e) {
        if ("consume".equals(source)) saw(e.getPlayer(), e.getItem().getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraft(CraftItemEvent e) {
        if ("craft".equals(source) && e.getWhoClicked() instanceof Player p)
            saw(p, e.getRecipe().getResult().getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKill(EntityDeathEvent e) {
        if ("kill".equals(source)) saw(e.getEntity().getKiller(), e.getEntityType().name());
    }

    @Override
    public void poll(List<Player> online) {
        if ("biome".equals(source))
            for (Player p : online) saw(p, p.getLocation().getBlock().getBiome().key().asString());
    }

    private void saw(Player p, String what) {
        if (p == null || !wanted.isEmpty() && !wanted.contains(what) || !tracks(p)) return;
        Set<String> s = seen.computeIfAbsent(p.getUniqueId(), k -> new HashSet<>());
        if (s.add(what)) progress.put(p.getUniqueId(), s.size());
    }
}
