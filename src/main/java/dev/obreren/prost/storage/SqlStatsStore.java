/*
 * Keeps per-player counters, finished rounds and player settings in a SQL database (a SQLite file
 * or a MariaDB server) and runs every JDBC call on one worker executor. That worker alone touches
 * the reused connection, the schema flag, the warning timestamps and the map of unwritten counter
 * deltas, so those fields need no locking. Counter additions are merged into that map and written
 * before every other write. Writes and imports return futures, while row, prefs and top hand their
 * results to callbacks on the sync executor. Top-ten lists are cached per field in concurrent maps
 * that any thread may read. open builds and checks the schema up front, and close makes a last
 * attempt at the pending counters before stopping the worker.
 */
package dev.obreren.prost.storage;

import dev.obreren.prost.config.PluginConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

public final class SqlStatsStore implements StatsStore {

    /**
     * Age limit of a cached top list: 30 seconds.
     */
    private static final long TOP_CACHE_MS = 30_000L;
    /**
     * Used as the LIMIT of the top-list query.
     */
    private static final int TOP_SIZE = 10;
    
    /**
     * Seconds Connection.isValid may take before the cached connection counts as dead and is
     * reopened.
     */
    private static final int VALID_TIMEOUT_SECONDS = 2;
    
    /**
     * How long close waits for queued tasks before shutdownNow drops them.
     */
    private static final long CLOSE_WAIT_SECONDS = 5L;
    
    /**
     * Shared gap for warn and warnWrite, but each keeps its own timestamp, so one kind of warning
     * never silences the other.
     */
    private static final long WARN_GAP_MS = 60_000L;

    // SQLSTATE class of a lost connection.
    private static final String CONNECTION_LOST = "08";

    private final Dialect dialect;
    private final String url;
    private final String user;
    private final String password;
    /**
     * Table names are the prefix plus a fixed suffix; prefix prost_ gives prost_stats,
     * prost_rounds and prost_prefs.
     */
    private final String stats;
    private final String rounds;
    private final String settings;
    private final Logger log;
    /**
     * Runs the callbacks of row, prefs and uncached top calls.
     */
    private final Executor sync;
    /**
     * Single worker thread: all JDBC work and every worker-only field below depend on tasks
     * running one at a time, in submission order.
     */
    private final ExecutorService worker;

    /**
     * attempt may run a Work a second time on a fresh connection after a lost connection.
     */
    private interface Work<T> {
        T run(final Connection c) throws SQLException;
    }

    /**
     * Body for read(); it gets no connection, so it calls attempt itself.
     */
    private interface Read<T> {
        T run() throws SQLException;
    }

    /**
     * One pending delta per player and counter.
     */
    private record PendingKey(UUID id, StatsField field) {
    }

    private record Pending(int amount, String name, long at) {
        /**
         * Adds the amounts and keeps the later name and time; (3, "A", t1) plus (2, "B", t2) gives
         * (5, "B", t2).
         */
        Pending plus(final Pending later) {
            return new Pending(amount + later.amount, later.name, later.at);
        }
    }

    // Top list per field, served from here until TOP_CACHE_MS has passed.
    private final Map<StatsField, List<StatsRow>> top = new ConcurrentHashMap<>();
    /**
     * When each list in top was stored; fresh measures the cache age from it.
     */
    private final Map<StatsField, Long> topAt = new ConcurrentHashMap<>();
    /**
     * Fields with a background reload queued by cachedTop, so repeated calls queue at most one.
     */
    private final Set<StatsField> refreshing = ConcurrentHashMap.newKeySet();

    // Worker thread only.
    private Connection conn;
    /**
     * Set after the first successful schema run, so later reconnects skip creating and checking
     * tables.
     */
    private boolean schemaReady;
    private long lastWarnAt;
    private long lastWriteWarnAt;
    /**
     * Insertion-ordered, so writePending writes deltas in the order their keys first appeared.
     */
    private final Map<PendingKey, Pending> pending = new LinkedHashMap<>();

    private SqlStatsStore(final Dialect dialect, final String url, final String user, final String password,
                          final String prefix, final Logger log, final Executor sync,
                          final ExecutorService worker) {
        this.dialect = dialect;
        this.url = url;
        this.user = user;
        this.password = password;
        this.stats = prefix + "stats";
        this.rounds = prefix + "rounds";
        this.settings = prefix + "prefs";
        this.log = log;
        this.sync = sync;
        this.worker = worker;
    }

    /**
     * The thread is a daemon, so a stuck worker does not keep the JVM alive.
     */
    private static ExecutorService singleWorker() {
        return Executors.newSingleThreadExecutor(r -> {
            final Thread t = new Thread(r, "Prost-Stats");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * No user or password is passed, so connection() uses the one-argument getConnection.
     */
    public static SqlStatsStore sqlite(final File file, final String prefix, final Logger log,
                                       final Executor sync) {
        return sqlite(file, prefix, log, sync, singleWorker());
    }

    // Package-private so tests can pass their own worker.
    static SqlStatsStore sqlite(final File file, final String prefix, final Logger log, final Executor sync,
                                final ExecutorService worker) {
        return new SqlStatsStore(Dialect.SQLITE, "jdbc:sqlite:" + file.getAbsolutePath(), null, null,
                prefix, log, sync, worker);
    }

    public static SqlStatsStore mysql(final PluginConfig.Storage s, final Logger log, final Executor sync) {
        final String url = "jdbc:mariadb://" + s.host() + ":" + s.port() + "/" + s.database()
                + (s.parameters().isBlank() ? "" : "?" + s.parameters());
        return new SqlStatsStore(Dialect.MYSQL, url, s.user(), s.password(), s.tablePrefix(), log, sync,
                singleWorker());
    }

    public void open() throws SQLException {
        // Create the schema and verify the tables are ours now, so a wrong prefix fails at startup.
        try {
            // Blocks the caller until the worker has connected and run the schema checks.
            worker.submit(this::connection).get();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("interrupted while opening the stats database", e);
        } catch (final ExecutionException e) {
            // Unwraps the worker's failure so the caller sees the SQLException from connection or
            // schema itself.
            throw e.getCause() instanceof SQLException s ? s : new SQLException(e.getCause());
        }
    }

    // Worker thread only. One reused connection, reopened when no longer valid.
    private Connection connection() throws SQLException {
        // Reuses the connection while it answers within VALID_TIMEOUT_SECONDS.
        if (conn != null && conn.isValid(VALID_TIMEOUT_SECONDS)) {
            return conn;
        }
        closeQuietly();
        try {
            // Loads the driver class first; a missing driver becomes an SQLException that names
            // the class.
            Class.forName(dialect.driver());
        } catch (final ClassNotFoundException e) {
            throw new SQLException(dialect.driver() + " is missing", e);
        }
        final Connection fresh = user == null ? DriverManager.getConnection(url)
                : DriverManager.getConnection(url, user, password);
        try {
            if (!schemaReady) {
                schema(fresh);
                schemaReady = true;
            }
        } catch (final SQLException e) {
            // A connection whose schema setup failed is closed rather than kept, so the next call
            // reconnects and runs schema again.
            fresh.close();
            throw e;
        }
        conn = fresh;
        return conn;
    }

    /**
     * Close errors are only logged at fine, and conn is reset to null either way.
     */
    private void closeQuietly() {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (final SQLException e) {
            log.fine("closing a dead stats connection: " + e.getMessage());
        }
        conn = null;
    }

    private void schema(final Connection c) throws SQLException {
        // A stats table without the settings table beside it is refused before any CREATE runs, so
        // nothing is added next to a foreign table.
        if (exists(c, stats) && !exists(c, settings)) {
            throw notProsts(stats, "no " + settings + " table next to it", null, null);
        }
        try (final Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + settings
                    + " (uuid VARCHAR(36) NOT NULL PRIMARY KEY, name VARCHAR(32) NOT NULL, language VARCHAR(16) NULL, noticed INT NOT NULL DEFAULT 0)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + stats
                    + " (uuid VARCHAR(36) NOT NULL PRIMARY KEY, name VARCHAR(32) NOT NULL, sips_drunk INT NOT NULL DEFAULT 0, sips_water INT NOT NULL DEFAULT 0, sips_given INT NOT NULL DEFAULT 0, won INT NOT NULL DEFAULT 0, lost INT NOT NULL DEFAULT 0, roulette_hits INT NOT NULL DEFAULT 0, jokers_used INT NOT NULL DEFAULT 0, rules_made INT NOT NULL DEFAULT 0, rounds INT NOT NULL DEFAULT 0, last_played BIGINT NOT NULL DEFAULT 0)");
            // (code, started) makes a round unique while INSERT IGNORE dedups re-imports.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + rounds + " (id " + dialect.autoId()
                    + ", code VARCHAR(8) NOT NULL, host VARCHAR(36) NOT NULL, started BIGINT NOT NULL, ended BIGINT NOT NULL, members INT NOT NULL, challenges INT NOT NULL, UNIQUE (code, started))");
        }
        // Fails when a table under this prefix lacks Prost's columns.
        requireOwn(c, settings, "name, language, noticed");
        // The counter columns come from Dialect.COUNTERS.
        requireOwn(c, stats, "name, " + String.join(", ", Dialect.COUNTERS) + ", last_played");
        requireOwn(c, rounds, "code, host, started, ended, members, challenges");
        // One index per counter for the top lists.
        for (final StatsField f : StatsField.values()) {
            // Index names join table and column, such as prost_stats_sips_drunk.
            dialect.createIndex(c, stats, stats + "_" + f.column, f.column);
        }
    }

    // SELECT on every mapped column, so both a mislabelled table and one that is merely short of
    // the schema are caught by the same test.
    static void requireOwn(final Connection c, final String table, final String columns) throws SQLException {
        try (final Statement st = c.createStatement()) {
            // WHERE 1 = 0 returns no rows, so the check only needs every listed column to exist.
            st.executeQuery("SELECT " + columns + " FROM " + table + " WHERE 1 = 0").close();
        } catch (final SQLException e) {
            // A lost connection is rethrown unchanged so attempt can reconnect instead of
            // reporting a foreign table.
            if (lostConnection(e)) {
                throw e;
            }
            throw notProsts(table, e.getMessage(), e.getSQLState(), e);
        }
    }

    private static boolean exists(final Connection c, final String table) throws SQLException {
        try (final Statement st = c.createStatement()) {
            st.executeQuery("SELECT 1 FROM " + table + " WHERE 1 = 0").close();
            return true;
        } catch (final SQLException e) {
            if (lostConnection(e)) {
                throw e;
            }
            // Any other error, such as a missing table, reads as absent.
            return false;
        }
    }

    private static boolean lostConnection(final SQLException e) {
        // SQLSTATE class 08 marks connection errors; a null state counts as not lost.
        return e.getSQLState() != null && e.getSQLState().startsWith(CONNECTION_LOST);
    }

    private static SQLException notProsts(final String table, final String why, final String sqlState,
                                          final SQLException cause) {
        // Keeps the original SQLSTATE and cause.
        return new SQLException("table " + table + " is not Prost's (" + why
                + ") - another plugin or an AniDrinks database uses that name: set storage.table-prefix"
                + " in config.yml (default prost_) and restart", sqlState, cause);
    }

    // Worker thread only. Recover once from a lost connection.
    private <T> T attempt(final Work<T> work) throws SQLException {
        // Only connection errors are retried, and only once; if the retry also fails, its
        // exception propagates.
        try {
            return work.run(connection());
        } catch (final SQLException e) {
            if (!lostConnection(e)) {
                throw e;
            }
            // Dropping the connection makes connection() open a new one.
            closeQuietly();
            return work.run(connection());
        }
    }

    // Runs a write on the worker; the future completes there, exceptionally on failure.
    private CompletableFuture<Void> submit(final String what, final Work<Void> work) {
        // Both success and failure complete the future on the worker thread.
        final CompletableFuture<Void> done = new CompletableFuture<>();
        worker.execute(() -> {
            try {
                // Pending counters go first.
                writePending();
                // writePending catches its own errors, so this write runs even when earlier
                // counters could not be stored.
                attempt(work);
                done.complete(null);
            } catch (final SQLException | RuntimeException e) {
                warnWrite(what + " not written: " + e.getMessage());
                done.completeExceptionally(e);
            }
        });
        return done;
    }

    // At most one warning per WARN_GAP_MS.
    private void warn(final String message) {
        final long now = System.currentTimeMillis();
        // A first warning always passes, because lastWarnAt starts at 0.
        if (now - lastWarnAt < WARN_GAP_MS) {
            return;
        }
        lastWarnAt = now;
        log.warning(message);
    }

    // Same limit for write failures, noting how many counters wait in memory.
    private void warnWrite(final String message) {
        final long now = System.currentTimeMillis();
        if (now - lastWriteWarnAt < WARN_GAP_MS) {
            return;
        }
        lastWriteWarnAt = now;
        // With three pending keys, the suffix reads "(3 counter(s) kept in memory until the
        // database is back)".
        log.warning(message + (pending.isEmpty() ? "" : " (" + pending.size()
                + " counter(s) kept in memory until the database is back)"));
    }

    // Worker thread only. Entries leave the map once written; stops at the first failure and
    // keeps the rest for the next write.
    private void writePending() {
        final Iterator<Map.Entry<PendingKey, Pending>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<PendingKey, Pending> e = it.next();
            try {
                // Each delta gets its own attempt, so a lost connection is retried once per entry.
                attempt(c -> writeDelta(c, e.getKey(), e.getValue()));
            } catch (final SQLException | RuntimeException ex) {
                warnWrite("stats not written: " + ex.getMessage());
                // The failed entry and all later ones stay in the map; the next add, write or
                // close retries them.
                return;
            }
            // Removed only after the write succeeded, so no delta is lost on failure.
            it.remove();
        }
    }

    // The latest name is written together with the counter.
    private Void writeDelta(final Connection c, final PendingKey key, final Pending p) throws SQLException {
        // Parameters are bound in the order uuid, name, amount, time.
        try (final PreparedStatement ps = c.prepareStatement(dialect.addSql(stats, key.field().column))) {
            ps.setString(1, key.id().toString());
            ps.setString(2, p.name());
            ps.setInt(3, p.amount());
            ps.setLong(4, p.at());
            ps.executeUpdate();
        }
        return null;
    }

    // Returns before the write does; deltas are merged per player and field until written.
    @Override
    public void add(final UUID id, final String name, final StatsField field, final int n) {
        // Zero is skipped; negative deltas are passed through.
        if (n == 0) {
            return;
        }
        // The timestamp is taken on the calling thread when add is called, not when the delta is
        // written.
        final Pending delta = new Pending(n, name, System.currentTimeMillis());
        worker.execute(() -> {
            // Merging on the worker keeps pending confined to that thread.
            pending.merge(new PendingKey(id, field), delta, Pending::plus);
            writePending();
        });
    }

    @Override
    public void roundEnded(final String code, final UUID host, final long started, final long ended,
                           final int members, final int challenges) {
        // The future is dropped, so failures here show only as rate-limited warnings.
        importRound(code, host.toString(), started, ended, members, challenges);
    }

    @Override
    public CompletableFuture<Void> importRound(final String code, final String host, final long started,
                                               final long ended, final int members, final int challenges) {
        // With INSERT IGNORE, a round already stored under the same (code, started) is skipped
        // without an error.
        return submit("round " + code, c -> {
            try (final PreparedStatement ps = c.prepareStatement(dialect.insertIgnore() + rounds
                    + " (code, host, started, ended, members, challenges) VALUES (?, ?, ?, ?, ?, ?)")) {
                ps.setString(1, code);
                ps.setString(2, host);
                ps.setLong(3, started);
                ps.setLong(4, ended);
                ps.setInt(5, members);
                ps.setInt(6, challenges);
                ps.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public void row(final UUID id, final Consumer<StatsRow> then) {
        // A failed read passes null to the callback, exactly as a missing row does.
        worker.execute(() -> {
            StatsRow found = null;
            try {
                found = find(id);
            } catch (final SQLException | RuntimeException e) {
                warn("stats read failed: " + e.getMessage());
            }
            final StatsRow result = found;
            // The callback always runs on sync, never on the worker.
            sync.execute(() -> then.accept(result));
        });
    }

    @Override
    public CompletableFuture<Optional<StatsRow>> fetch(final UUID id) {
        // An empty Optional means no row; a failed read completes the future exceptionally.
        return read("stats read", () -> Optional.ofNullable(find(id)));
    }

    @Override
    public CompletableFuture<Boolean> hasData() {
        // True if either the stats or the rounds table holds a row.
        return read("stats check", () -> attempt(c -> any(c, stats) || any(c, rounds)));
    }

    private static boolean any(final Connection c, final String table) throws SQLException {
        // LIMIT 1 means only one row is ever fetched.
        try (final Statement st = c.createStatement();
             final ResultSet rs = st.executeQuery("SELECT 1 FROM " + table + " LIMIT 1")) {
            return rs.next();
        }
    }

    /**
     * Unlike submit, this does not write pending counters first.
     */
    private <T> CompletableFuture<T> read(final String what, final Read<T> work) {
        final CompletableFuture<T> done = new CompletableFuture<>();
        try {
            worker.execute(() -> {
                try {
                    done.complete(work.run());
                } catch (final SQLException | RuntimeException e) {
                    warn(what + " failed: " + e.getMessage());
                    done.completeExceptionally(e);
                }
            });
        } catch (final RejectedExecutionException e) {
            // The worker is already shut down; fail the future instead of leaving it open.
            done.completeExceptionally(e);
        }
        return done;
    }

    // Worker thread only: every prepare+execute goes through attempt, so a dead connection is
    // noticed and reopened.
    private StatsRow find(final UUID id) throws SQLException {
        return attempt(c -> {
            try (final PreparedStatement ps = c.prepareStatement("SELECT * FROM " + stats + " WHERE uuid = ?")) {
                ps.setString(1, id.toString());
                try (final ResultSet rs = ps.executeQuery()) {
                    // read(rs) here is the static row mapper, not the future helper of the same
                    // name.
                    return rs.next() ? read(rs) : null;
                }
            }
        });
    }

    @Override
    public void top(final StatsField field, final Consumer<List<StatsRow>> then) {
        // A fresh cached list is handed over at once on the calling thread, not through sync.
        final List<StatsRow> cached = fresh(field);
        if (cached != null) {
            then.accept(cached);
            return;
        }
        worker.execute(() -> {
            // loadTop does not throw; on failure it returns the last known list.
            final List<StatsRow> rows = loadTop(field);
            sync.execute(() -> then.accept(rows));
        });
    }

    @Override
    public List<StatsRow> cachedTop(final StatsField field) {
        final List<StatsRow> cached = fresh(field);
        if (cached != null) {
            return cached;
        }
        // add returns false when a reload is already queued, so the worker is not flooded.
        if (refreshing.add(field)) {
            worker.execute(() -> {
                try {
                    loadTop(field);
                } finally {
                    // The flag is cleared even if loadTop throws, so a later call can queue
                    // another reload.
                    refreshing.remove(field);
                }
            });
        }
        // Returns the stale list, or an empty one, at once while the reload runs.
        return top.getOrDefault(field, List.of());
    }

    private List<StatsRow> fresh(final StatsField field) {
        final List<StatsRow> cached = top.get(field);
        // Stored at time t, the list is served until t + 29 999 ms; at t + 30 000 ms fresh returns
        // null.
        return cached != null && System.currentTimeMillis() - topAt.getOrDefault(field, 0L) < TOP_CACHE_MS
                ? cached : null;
    }

    private List<StatsRow> loadTop(final StatsField field) {
        try {
            final List<StatsRow> rows = attempt(c -> {
                final List<StatsRow> out = new ArrayList<>();
                try (final PreparedStatement ps = c.prepareStatement(
                        "SELECT * FROM " + stats + " ORDER BY " + field.column + " DESC LIMIT " + TOP_SIZE);
                     final ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        out.add(read(rs));
                    }
                }
                // List.copyOf gives an unmodifiable list that is shared across threads through the
                // cache.
                return List.copyOf(out);
            });
            top.put(field, rows);
            topAt.put(field, System.currentTimeMillis());
            return rows;
        } catch (final SQLException | RuntimeException e) {
            warn("stats top failed: " + e.getMessage());
            // Caching the failure holds off retries until the cache expires.
            final List<StatsRow> last = top.getOrDefault(field, List.of());
            // Re-stamping the old list keeps fresh returning it for another 30 seconds without a
            // retry.
            top.put(field, last);
            topAt.put(field, System.currentTimeMillis());
            return last;
        }
    }

    @Override
    public void prefs(final UUID id, final Consumer<Prefs> then) {
        worker.execute(() -> {
            Prefs p = Prefs.NONE;
            try {
                p = attempt(c -> {
                    try (final PreparedStatement ps = c.prepareStatement(
                            "SELECT language, noticed FROM " + settings + " WHERE uuid = ?")) {
                        ps.setString(1, id.toString());
                        try (final ResultSet rs = ps.executeQuery()) {
                            // noticed is stored as an int; any nonzero value reads as true.
                            return rs.next() ? new Prefs(rs.getString("language"), rs.getInt("noticed") != 0)
                                    : Prefs.NONE;
                        }
                    }
                });
            } catch (final SQLException | RuntimeException e) {
                // Falls back to Prefs.NONE; nothing is cached, so the next call retries.
                warn("player settings read failed: " + e.getMessage());
            }
            final Prefs result = p;
            sync.execute(() -> then.accept(result));
        });
    }

    @Override
    public void setLanguage(final UUID id, final String name, final String language) {
        set(id, name, "language", language);
    }

    @Override
    public void markNoticed(final UUID id, final String name) {
        set(id, name, "noticed", 1);
    }

    private void set(final UUID id, final String name, final String column, final Object value) {
        // Parameters are bound in the order uuid, name, value.
        final String sql = dialect.setSql(settings, column);
        // The future is dropped, so a failed setting shows only as a warning.
        submit("player setting " + column + " for " + name, c -> {
            try (final PreparedStatement ps = c.prepareStatement(sql)) {
                ps.setString(1, id.toString());
                ps.setString(2, name);
                if (value == null) {
                    // A null language is bound as a SQL NULL VARCHAR; markNoticed binds the
                    // Integer 1 through setObject.
                    ps.setNull(3, Types.VARCHAR);
                } else {
                    ps.setObject(3, value);
                }
                ps.executeUpdate();
            }
            return null;
        });
    }

    @Override
    public CompletableFuture<Void> importRow(final StatsRow r, final long lastPlayed) {
        return submit("imported stats of " + r.name(), c -> {
            try (final PreparedStatement ps = c.prepareStatement(dialect.importSql(stats))) {
                // Must match importSql: uuid, name, the nine counters from drunk to rounds, then
                // lastPlayed as parameter 12.
                int i = 1;
                ps.setString(i++, r.id().toString());
                ps.setString(i++, r.name());
                for (final int v : new int[]{r.drunk(), r.water(), r.given(), r.won(), r.lost(),
                        r.roulette(), r.jokers(), r.rules(), r.rounds()}) {
                    ps.setInt(i++, v);
                }
                ps.setLong(i, lastPlayed);
                ps.executeUpdate();
            }
            return null;
        });
    }

    // Completes once everything submitted before it has run.
    @Override
    public CompletableFuture<Void> flush() {
        // An empty task on the single worker can only run after every earlier task has finished.
        return CompletableFuture.runAsync(() -> {
        }, worker);
    }

    // Row count of the rounds table, for tests.
    long countRounds() throws Exception {
        return worker.submit(() -> attempt(c -> {
            try (final Statement st = c.createStatement();
                 final ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + rounds)) {
                // COUNT(*) always yields one row, so next is not checked.
                rs.next();
                return rs.getLong(1);
            }
        })).get();
    }

    /**
     * Maps one stats row; last_played is not read.
     */
    private static StatsRow read(final ResultSet rs) throws SQLException {
        return new StatsRow(
                UUID.fromString(rs.getString("uuid")), rs.getString("name"),
                rs.getInt("sips_drunk"), rs.getInt("sips_water"), rs.getInt("sips_given"),
                rs.getInt("won"), rs.getInt("lost"),
                rs.getInt("roulette_hits"), rs.getInt("jokers_used"), rs.getInt("rules_made"),
                rs.getInt("rounds"));
    }

    @Override
    public void close() {
        // Last attempt at the pending counters before the worker stops.
        worker.execute(() -> {
            writePending();
            if (!pending.isEmpty()) {
                log.warning("stats: " + pending.size() + " counter(s) could not be written before shutdown");
            }
            closeQuietly();
        });
        // Stops new tasks; tasks already queued still run.
        worker.shutdown();
        try {
            if (!worker.awaitTermination(CLOSE_WAIT_SECONDS, TimeUnit.SECONDS)) {
                // Interrupts the worker and discards tasks that have not started.
                worker.shutdownNow();
                log.warning("stats: writes still queued at shutdown were dropped");
            }
        } catch (final InterruptedException e) {
            worker.shutdownNow();
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
