package dev.obreren.prost.storage;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Player stats, finished rounds and per-player settings.
 */
public interface StatsStore {

    // Adds to a cumulative counter.
    void add(UUID id, String name, StatsField field, int amount);

    // Logs a finished round.
    void roundEnded(String code, UUID host, long started, long ended, int members, int challenges);

    /**
     * Passes the player's row, or null when there is none.
     */
    void row(UUID id, Consumer<StatsRow> then);

    /**
     * Empty when the player has no row.
     */
    CompletableFuture<Optional<StatsRow>> fetch(UUID id);

    /**
     * Passes the highest values of the field first.
     */
    void top(StatsField field, Consumer<List<StatsRow>> then);

    // Non-blocking: the cached ranking, refreshed in the background when stale.
    List<StatsRow> cachedTop(StatsField field);

    // Absent row or failed read: Prefs.NONE.
    void prefs(UUID id, Consumer<Prefs> then);

    void setLanguage(UUID id, String name, String language);

    void markNoticed(UUID id, String name);

    /**
     * lastPlayed is stored beside the row, which has no such field.
     */
    CompletableFuture<Void> importRow(StatsRow row, long lastPlayed);

    // (code, started) decides duplicates.
    CompletableFuture<Void> importRound(String code, String host, long started, long ended,
                                        int members, int challenges);

    // True if stats or rounds are already stored.
    CompletableFuture<Boolean> hasData();

    // Completes once everything submitted before it has run.
    CompletableFuture<Void> flush();

    /**
     * Writes still queued when the wait ends may be lost.
     */
    void close();
}
