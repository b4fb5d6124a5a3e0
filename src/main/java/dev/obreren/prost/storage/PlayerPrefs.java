package dev.obreren.prost.storage;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * The players' settings, loaded from the {@link StatsStore} when they join and kept in memory, so
 * reading them never waits for the database. A change is taken at once and written behind.
 */
public final class PlayerPrefs implements Listener {

    private final StatsStore store;
    private final Map<UUID, Prefs> prefs = new ConcurrentHashMap<>();

    public PlayerPrefs(StatsStore store) {
        this.store = store;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        load(e.getPlayer());
    }

    /** Reads the player's row; a change made meanwhile is newer and stays. */
    public void load(Player p) {
        store.prefs(p.getUniqueId(), read -> prefs.putIfAbsent(p.getUniqueId(), read));
    }

    /** The stored pick; empty when the player has none or it is not loaded yet. */
    public Optional<String> language(UUID id) {
        return Optional.ofNullable(get(id).language());
    }

    /** {@code null} clears the pick, so the language is chosen automatically again. */
    public void setLanguage(Player p, String code) {
        prefs.put(p.getUniqueId(), new Prefs(code, get(p.getUniqueId()).noticed()));
        store.setLanguage(p.getUniqueId(), p.getName(), code);
    }

    public boolean noticed(UUID id) {
        return get(id).noticed();
    }

    public void markNoticed(Player p) {
        prefs.put(p.getUniqueId(), new Prefs(get(p.getUniqueId()).language(), true));
        store.markNoticed(p.getUniqueId(), p.getName());
    }

    private Prefs get(UUID id) {
        return prefs.getOrDefault(id, Prefs.NONE);
    }
}
