package dev.obreren.prost.hook;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.storage.StatsField;
import dev.obreren.prost.storage.StatsRow;

import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * The {@code %prost_...%} placeholders: {@code round}, {@code players}, {@code challenge},
 * {@code clock}, the player's {@code drunk}, {@code water}, {@code given}, {@code won},
 * {@code lost}, {@code roulette}, {@code jokers} - from the latest snapshot - and the boards
 * {@code top_<field>_<place>_name} / {@code _value}, e.g. {@code top_drunk_1_name}.
 */
public final class ProstExpansion extends PlaceholderExpansion {

    private static ProstExpansion registered;

    private final ProstPlugin plugin;
    private final PlaceholderSnapshots snapshots;

    private ProstExpansion(ProstPlugin plugin, PlaceholderSnapshots snapshots) {
        this.plugin = plugin;
        this.snapshots = snapshots;
    }

    public static void registerFor(ProstPlugin plugin, PlaceholderSnapshots snapshots) {
        ProstExpansion e = new ProstExpansion(plugin, snapshots);
        if (e.register()) registered = e;
        else plugin.getLogger().warning("the PlaceholderAPI expansion 'prost' could not be registered");
    }

    public static void unregisterFor() {
        if (registered != null) registered.unregister();
        registered = null;
    }

    @Override
    public String getIdentifier() {
        return "prost";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    /** Stays registered across a PlaceholderAPI reload. */
    @Override
    public boolean persist() {
        return true;
    }

    /** Null for an unknown placeholder, so PlaceholderAPI leaves it as written. */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        String p = params.toLowerCase(Locale.ROOT);
        if (p.startsWith("top_")) return top(p.split("_"));
        if (!PlaceholderSnapshots.KEYS.contains(p)) return null;
        return player == null ? "" : snapshots.of(player.getUniqueId()).getOrDefault(p, "");
    }

    private String top(String[] a) {
        StatsField f = null;
        for (StatsField x : StatsField.values()) if (a.length == 4 && x.name().equalsIgnoreCase(a[1])) f = x;
        if (f == null || !a[2].matches("\\d{1,3}") || !(a[3].equals("name") || a[3].equals("value"))) return null;
        List<StatsRow> rows = plugin.stats().cachedTop(f);
        int place = Integer.parseInt(a[2]);
        if (place < 1 || place > rows.size()) return "";
        StatsRow r = rows.get(place - 1);
        if (a[3].equals("name")) return r.name();
        return String.valueOf(switch (f) {
            case DRUNK -> r.drunk();
            case WATER -> r.water();
            case GIVEN -> r.given();
            case WON -> r.won();
            case LOST -> r.lost();
            case ROULETTE -> r.roulette();
            case JOKERS -> r.jokers();
            case RULES -> r.rules();
            case ROUNDS -> r.rounds();
        });
    }
}
