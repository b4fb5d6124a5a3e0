package dev.obreren.prost.hook;

import dev.obreren.prost.api.AfkProvider;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Prost's own AFK detection: a player is AFK after the configured minutes without moving,
 * chatting, running a command or interacting; 0 minutes means never.
 */
public final class AfkDetector implements AfkProvider, Listener {

    private static final long MINUTE_MS = 60_000L;

    private final IntSupplier minutes;
    private final LongSupplier clock;
    /** Last activity per player; chat arrives off the main thread. */
    private final Map<UUID, Long> last = new ConcurrentHashMap<>();

    public AfkDetector(IntSupplier minutes, LongSupplier clock) {
        this.minutes = minutes;
        this.clock = clock;
    }

    @Override
    public boolean isAfk(Player p) {
        int m = minutes.getAsInt();
        // A player not seen yet starts counting now.
        return m > 0 && clock.getAsLong() - last.computeIfAbsent(p.getUniqueId(), k -> clock.getAsLong()) >= m * MINUTE_MS;
    }

    private void active(Player p) {
        last.put(p.getUniqueId(), clock.getAsLong());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        active(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent e) {
        last.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent e) {
        active(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChat(AsyncChatEvent e) {
        active(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        active(e.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent e) {
        active(e.getPlayer());
    }
}
