// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderHook (the real plug-in is not served here).
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Answers the params of one placeholder identifier; null means "not mine". */
public abstract class PlaceholderHook {
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player p ? p : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) { return null; }
}
