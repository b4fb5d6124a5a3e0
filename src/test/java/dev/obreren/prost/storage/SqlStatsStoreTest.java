/*
 * Checks SqlStatsStore on a SQLite file in a temporary directory. It covers counters adding up,
 * preferences and the top board read back, an import replacing a row, and refusal of foreign
 * tables under the prefix. Subclasses override store and foreign to run the same tests on another
 * database. Each test calls flush and waits before reading what callbacks delivered, and the store
 * is closed after each test.
 */
package dev.obreren.prost.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stats store through its dialect, on SQLite; {@code MariaDbStatsStoreTest} runs the same on MariaDB. */
class SqlStatsStoreTest {

    static final Logger LOG = Logger.getLogger("test");
    /**
     * An id derived from a fixed name, so every run uses the same player.
     */
    static final UUID ANNA = UUID.nameUUIDFromBytes("anna".getBytes());

    @TempDir
    Path dir;
    SqlStatsStore store;

    /**
     * Opens a fresh store in the test's directory, putting the given prefix in front of the table
     * names.
     */
    SqlStatsStore store(String prefix) throws SQLException {
        SqlStatsStore s = SqlStatsStore.sqlite(new File(dir.toFile(), "stats.db"), prefix, LOG, Runnable::run);
        s.open();
        return s;
    }

    /** Runs SQL of another plug-in next to the store's tables. */
    void foreign(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(dir.toFile(), "stats.db"));
             Statement st = c.createStatement()) {
            st.executeUpdate(sql);
        }
    }

    @AfterEach
    void close() {
        if (store != null) store.close();
    }

    /**
     * Bounds every wait at 10 seconds, so a hung future fails the test instead of blocking it.
     */
    static <T> T get(CompletableFuture<T> f) throws Exception {
        return f.get(10, TimeUnit.SECONDS);
    }

    @Test
    void countersAddUpAndTheBoardsAndSettingsReadBack() throws Exception {
        store = store("prost_");
        // A new store has no data until something is added.
        assertFalse(get(store.hasData()));
        store.add(ANNA, "Anna", StatsField.DRUNK, 3);
        // Adds go onto the existing row: 3 + 2 gives drunk 5, and the latest name, Anna2, replaces
        // Anna.
        store.add(ANNA, "Anna2", StatsField.DRUNK, 2);
        store.add(ANNA, "Anna2", StatsField.WON, 1);
        store.setLanguage(ANNA, "Anna2", "de");
        store.markNoticed(ANNA, "Anna2");
        // The same round ended twice is stored once, so countRounds is 1.
        store.roundEnded("ABCD", ANNA, 1L, 2L, 2, 5);
        store.roundEnded("ABCD", ANNA, 1L, 2L, 2, 5);
        get(store.flush());
        StatsRow row = get(store.fetch(ANNA)).orElseThrow();
        assertEquals(5, row.drunk());
        assertEquals(1, row.won());
        assertEquals("Anna2", row.name());
        assertEquals(1, store.countRounds());
        assertTrue(get(store.hasData()));
        // prefs and top hand their results to a callback; one-element arrays carry them out of the
        // lambda.
        Prefs[] prefs = new Prefs[1];
        store.prefs(ANNA, p -> prefs[0] = p);
        get(store.flush());
        assertEquals(new Prefs("de", true), prefs[0]);
        // A null language clears it while the noticed flag stays true.
        store.setLanguage(ANNA, "Anna2", null);
        store.prefs(ANNA, p -> prefs[0] = p);
        get(store.flush());
        assertEquals(new Prefs(null, true), prefs[0]);
        @SuppressWarnings("unchecked")
        List<StatsRow>[] top = new List[1];
        store.top(StatsField.DRUNK, rows -> top[0] = rows);
        get(store.flush());
        // The DRUNK board holds only Anna's row, equal to the fetched one.
        assertEquals(List.of(row), top[0]);
    }

    @Test
    void anImportReplacesAPlayersNumbers() throws Exception {
        store = store("prost_");
        store.add(ANNA, "Anna", StatsField.DRUNK, 7);
        get(store.importRow(new StatsRow(ANNA, "Anna", 1, 2, 3, 4, 5, 6, 7, 8, 9), 10L));
        assertEquals(new StatsRow(ANNA, "Anna", 1, 2, 3, 4, 5, 6, 7, 8, 9), get(store.fetch(ANNA)).orElseThrow());
    }

    @Test
    void aTableOfAnotherPluginUnderThePrefixIsRefused() throws Exception {
        // Two tables under other_ with a layout that is not the store's; the refusal names
        // other_prefs.
        foreign("CREATE TABLE other_stats (id INT)");
        foreign("CREATE TABLE other_prefs (id INT)");
        SQLException e = assertThrows(SQLException.class, () -> store("other_"));
        assertTrue(e.getMessage().startsWith("table other_prefs is not Prost's"), e.getMessage());
    }
}
