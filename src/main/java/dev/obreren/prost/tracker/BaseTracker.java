package dev.obreren.prost.tracker;

import dev.obreren.prost.catalogue.Tags;
import dev.obreren.prost.game.Member;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;

/**
 * The common ground of the trackers: a listener while it runs, a progress
 * count per player, and the def's {@code also-avoid} modes, each of which
 * marks a tracked player broken.
 */
public abstract class BaseTracker implements Tracker, Listener {

    protected final TrackContext ctx;
    protected final Map<UUID, Integer> progress = new HashMap<>();
    protected final Set<UUID> broken = new HashSet<>();
    /** The modes that break a player; a subclass may add its own in its constructor. */
    protected final Set<String> avoid;
    /** The participants, in start order; a game takes out who left. */
    protected final List<UUID> players = new ArrayList<>();

    protected BaseTracker(TrackContext ctx) {
        this.ctx = ctx;
        this.avoid = new HashSet<>(ctx.def().alsoAvoid());
    }

    @Override
    public void start(List<Player> online) {
        for (Player p : online) players.add(p.getUniqueId());
        Bukkit.getPluginManager().registerEvents(this, ctx.plugin());
        begin(online);
    }

    /** Called once on start with the participants online. */
    protected void begin(List<Player> ps) {}

    /** Trackers that only listen have nothing to poll. */
    @Override
    public void poll(List<Player> online) {}

    @Override
    public void stop() { HandlerList.unregisterAll(this); }

    /** A player who broke counts as having none, e.g. for a team's sum. */
    @Override
    public int progress(UUID id) { return broken.contains(id) ? 0 : progress.getOrDefault(id, 0); }

    @Override
    public boolean broken(UUID id) { return broken.contains(id); }

    /** A participant, active in the round, in a game world and not in an excluded area. */
    protected boolean tracks(Player p) {
        UUID id = p.getUniqueId();
        Location at = p.getLocation();
        return players.contains(id) && ctx.round().isActive(id)
            && ctx.plugin().pluginConfig().gameWorld(at.getWorld().getName())
            && !ctx.plugin().hooks().excluded(at);
    }

    /** The materials the targets name, tags expanded; unknown names are left out. */
    protected static Set<Material> materials(List<String> targets) {
        Set<Material> out = new HashSet<>();
        List<String> names = Tags.resolveAll(targets);
        if (names != null) for (String n : names) {
            Material m = Material.getMaterial(n);
            if (m != null) out.add(m);
        }
        return out;
    }

    /** The member's name, or "?" once they left the round. */
    protected String name(UUID id) {
        Member m = ctx.round().member(id);
        return m == null ? "?" : m.name;
    }

    /** Marks a tracked player broken when the mode is one they must avoid. */
    protected void avoided(Player p, String mode) {
        if (p != null && avoid.contains(mode) && tracks(p)) broken.add(p.getUniqueId());
    }

    // ---- the also-avoid modes ----

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        avoided(p, "damage");
        EntityDamageEvent.DamageCause c = e.getCause();
        if (c == EntityDamageEvent.DamageCause.BLOCK_EXPLOSION || c == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION)
            avoided(p, "explosion-damage");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidDeath(PlayerDeathEvent e) { avoided(e.getEntity(), "death"); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidKill(EntityDeathEvent e) { avoided(e.getEntity().getKiller(), "kill"); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidJump(PlayerJumpEvent e) { avoided(e.getPlayer(), "jump"); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidSprint(PlayerToggleSprintEvent e) {
        if (e.isSprinting()) avoided(e.getPlayer(), "sprint");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidEat(PlayerItemConsumeEvent e) { avoided(e.getPlayer(), "eat"); }

    /** Chat arrives off the main thread; the slip is noted on it. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        if (avoid.contains("chat")) Bukkit.getScheduler().runTask(ctx.plugin(), () -> avoided(p, "chat"));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidBreak(BlockBreakEvent e) { avoided(e.getPlayer(), "break"); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidWater(PlayerMoveEvent e) {
        if (avoid.contains("water") && e.getTo().getBlock().getType() == Material.WATER)
            avoided(e.getPlayer(), "water");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAvoidSleep(PlayerBedEnterEvent e) {
        if (e.getBedEnterResult() == PlayerBedEnterEvent.BedEnterResult.OK) avoided(e.getPlayer(), "sleep");
    }
}
