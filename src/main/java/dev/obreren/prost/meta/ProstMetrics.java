package dev.obreren.prost.meta;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.game.Round;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import java.util.Collection;

/**
 * Usage statistics through the bundled bStats.
 *
 * <p>If bStats fails to start, Prost logs a warning and runs without it.
 */
public final class ProstMetrics {

    /** The Prost project's id on bStats. */
    static final int BSTATS_ID = 34824;

    /**
     * Static helpers only, never instantiated.
     */
    private ProstMetrics() {}

    /** Starts reporting the custom charts. */
    public static void start(ProstPlugin plugin) {
        // LinkageError is caught too, because a class that cannot be loaded throws an Error rather
        // than an exception.
        try {
            Metrics metrics = new Metrics(plugin, BSTATS_ID);
            metrics.addCustomChart(new SimplePie("storage_type",
                    () -> plugin.pluginConfig().storage().type()));
            metrics.addCustomChart(new SimplePie("default_language", () -> plugin.lang().defaultLanguage()));
            metrics.addCustomChart(new SimplePie("per_player_language",
                    () -> String.valueOf(plugin.pluginConfig().perPlayerLanguage())));
            // The suppliers read config and rounds each time the chart is sampled, not once at
            // start.
            metrics.addCustomChart(new SimplePie("players_per_round", () -> bucket(plugin.rounds().all())));
        } catch (RuntimeException | LinkageError e) {
            plugin.getLogger().warning("bStats did not start (" + e + ") - Prost runs without usage statistics");
        }
    }

    /** The average number of members per round, as a size bracket for a pie chart. */
    static String bucket(Collection<Round> rounds) {
        return bucketOf(rounds.stream().map(r -> r.members.size()).toList());
    }

    static String bucketOf(Collection<Integer> sizes) {
        // No rounds at all is its own bracket, so an empty list never reaches the average.
        if (sizes.isEmpty()) return "no round";
        // Brackets are half-open, e.g. rounds of 1, 2 and 4 members average 2.33 and fall in
        // "2-3".
        double average = sizes.stream().mapToInt(Integer::intValue).average().orElse(0);
        if (average < 2) return "1";
        if (average < 4) return "2-3";
        if (average < 6) return "4-5";
        return "6+";
    }
}
