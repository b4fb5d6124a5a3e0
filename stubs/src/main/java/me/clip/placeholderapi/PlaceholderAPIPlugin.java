// Stand-in for the PlaceholderAPI plug-in, me.clip.placeholderapi.PlaceholderAPIPlugin (the real one is not served here).
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in, holding the registered expansions by lower-case identifier while it is enabled. */
public final class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    /** The enabled plug-in, or null. */
    public static PlaceholderAPIPlugin getInstance() { return instance; }

    @Override public void onEnable() { instance = this; }

    @Override public void onDisable() {
        expansions.clear();
        instance = null;
    }

    /** Registers the expansion unless its identifier is taken. */
    public boolean register(PlaceholderExpansion e) {
        return expansions.putIfAbsent(e.getIdentifier().toLowerCase(Locale.ROOT), e) == null;
    }

    public void unregister(PlaceholderExpansion e) { expansions.remove(e.getIdentifier().toLowerCase(Locale.ROOT), e); }

    /** The expansion registered under the identifier, any case, or null. */
    public PlaceholderExpansion expansion(String identifier) { return expansions.get(identifier.toLowerCase(Locale.ROOT)); }
}
