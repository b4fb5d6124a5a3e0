// Stand-in for PlaceholderAPI's me.clip.placeholderapi.PlaceholderAPI (the real plug-in is not served here).
package me.clip.placeholderapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** Replaces {@code %identifier_params%} through the registered expansions; unknown ones stay. */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]*)%");

    private PlaceholderAPI() {}

    public static String setPlaceholders(OfflinePlayer player, String text) {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        if (text == null || papi == null) return text;
        return PLACEHOLDER.matcher(text).replaceAll(m -> {
            PlaceholderExpansion e = papi.expansion(m.group(1));
            String v = e == null ? null : e.onRequest(player, m.group(2));
            return Matcher.quoteReplacement(v == null ? m.group() : v);
        });
    }

    public static String setPlaceholders(Player player, String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }
}
