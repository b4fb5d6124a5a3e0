/*
 * Moves an AniDrinks plugin folder's data into Prost. run() first copies the listed YAML files
 * into Prost's folder, choosing per file whether to copy, replace or keep. It then reads the old
 * SQLite stats database row by row into the StatsStore, waiting on each asynchronous write before
 * the next. Last, it renames the old folder. Every store call goes through await, which turns
 * async failures and timeouts into SQLException.
 */
package dev.obreren.prost.migration;

import dev.obreren.prost.catalogue.CatalogueMerge;
import dev.obreren.prost.game.Rounds;
import dev.obreren.prost.storage.StatsRow;
import dev.obreren.prost.storage.StatsStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/**
 * Takes over an AniDrinks install: copies its YAML files into Prost's folder (AniDrinks'
 * {@code drinks.yml} becomes {@code game.yml}), imports the players and rounds of its stats
 * database, and finally renames {@code /plugins/AniDrinks/} so a second run finds nothing left to do.
 *
 * <p>A file Prost already holds is kept, unless it is an untouched default: identical to the shipped
 * bytes, or for {@code rounds.yml} the empty list.
 */
public final class AniDrinksMigration {

    /**
     * Name of the folder under pluginsDir that is taken over, and the base of the name it is
     * renamed to.
     */
    public static final String SOURCE = "AniDrinks";

    /** Suffix of the name the taken-over folder is renamed to. */
    private static final String DONE_SUFFIX = ".migrated";
    /**
     * Upper bound on each single wait for a store future, not on the whole migration.
     */
    private static final long WAIT_SECONDS = 60;

    public enum Outcome { DONE, NOTHING, BLOCKED, FAILED }

    /**
     * files holds destination names that were copied or replaced, in FILES order; renamedTo is the
     * folder's new name only, not a path.
     */
    public record Result(int players, int rounds, List<String> files, String renamedTo) {}

    private record Copy(String from, String to) {}

    /**
     * How copy() treated one file; run() sorts each file into its lists by this.
     */
    private enum Fate { COPIED, REPLACED, KEPT, ABSENT }

    private static final List<Copy> FILES = List.of(
            new Copy("challenges.yml", "challenges.yml"),
            new Copy("rules.yml", "rules.yml"),
            new Copy("drinks.yml", "game.yml"),
            new Copy("rounds.yml", "rounds.yml"));

    private final File pluginsDir;
    private final File prostDir;
    /**
     * Maps a file name to a stream of the bundled default, or to null when none is bundled; used
     * only for byte comparison.
     */
    private final Function<String, InputStream> shipped;
    private final StatsStore store;
    private final Logger log;

    public AniDrinksMigration(File pluginsDir, File prostDir,
                              Function<String, InputStream> shipped, StatsStore store, Logger log) {
        this.pluginsDir = pluginsDir;
        this.prostDir = prostDir;
        this.shipped = shipped;
        this.store = store;
        this.log = log;
    }

    public boolean found() {
        return source().isDirectory();
    }

    /**
     * Blocks up to WAIT_SECONDS on the store; failures and timeouts arrive as SQLException.
     */
    public boolean prostHasStats() throws SQLException {
        return await(store.hasData());
    }

    /** Files first, then the stats database, the rename last; returns {@code null} when there is nothing to take over. */
    public Result run() throws IOException, SQLException {
        File source = source();
        if (!source.isDirectory()) return null;
        // Needed on a fresh install, since Files.copy does not create missing parent folders.
        Files.createDirectories(prostDir.toPath());

        List<String> files = new ArrayList<>();
        List<String> replaced = new ArrayList<>();
        List<String> kept = new ArrayList<>();
        for (Copy f : FILES) {
            switch (copy(source, f)) {
                case COPIED -> files.add(f.to());
                case REPLACED -> { files.add(f.to()); replaced.add(f.to()); }
                case KEPT -> kept.add(f.to());
                case ABSENT -> { }
            }
        }

        int players = 0;
        int rounds = 0;
        // Without a stats.db file, players and rounds stay 0 and only files and the rename happen.
        File db = new File(source, "stats.db");
        if (db.isFile()) {
            try {
                // Loading the driver class registers it with DriverManager, and a missing driver
                // is reported as SQLException like other database failures.
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException e) {
                throw new SQLException("sqlite-jdbc is missing", e);
            }
            // Players are imported before rounds, and try-with-resources closes the connection
            // before the folder is moved.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
                players = importStats(c);
                rounds = importRounds(c);
            }
        }

        File target = new File(pluginsDir, SOURCE + DONE_SUFFIX);
        // Files.move without options fails on an existing target, so an earlier leftover gets a
        // timestamped name such as AniDrinks.migrated-<millis>.
        if (target.exists()) target = new File(pluginsDir, SOURCE + DONE_SUFFIX + "-" + System.currentTimeMillis());
        // Rename comes last, so an exception in any step above leaves the folder in place and
        // found() still reports it.
        Files.move(source.toPath(), target.toPath());
        log.info("AniDrinks data taken over: " + players + " players, " + rounds + " finished rounds, files " + files
                + (replaced.isEmpty() ? "" : " (replacing Prost's untouched defaults " + replaced + ")")
                + (kept.isEmpty() ? "" : ", Prost's own kept " + kept) + " - the old folder is now " + target.getName());
        return new Result(players, rounds, List.copyOf(files), target.getName());
    }

    private File source() {
        return new File(pluginsDir, SOURCE);
    }

    /** Copies one file unless Prost already holds a version of it that is not an untouched default. */
    private Fate copy(File source, Copy f) throws IOException {
        Path src = new File(source, f.from()).toPath();
        Path dst = new File(prostDir, f.to()).toPath();
        // A missing source, or a directory with that name, is skipped without touching the
        // destination.
        if (!Files.isRegularFile(src)) return Fate.ABSENT;
        if (!Files.exists(dst)) {
            beforeWriting(f);
            Files.copy(src, dst);
            return Fate.COPIED;
        }
        // For example, an edited challenges.yml differs from the shipped bytes, so it is KEPT and
        // AniDrinks' version is dropped.
        if (!untouchedDefault(f.to(), dst)) return Fate.KEPT;
        beforeWriting(f);
        Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
        return Fate.REPLACED;
    }

    /** Writing the challenges drops the catalogue version marker that belonged to the old file. */
    private void beforeWriting(Copy f) throws IOException {
        if (f.to().equals(CatalogueMerge.FILE)) {
            Files.deleteIfExists(new File(prostDir, CatalogueMerge.MARKER).toPath());
        }
    }

    /**
     * The rounds file counts as untouched when its YAML parses to an empty list, as "[]" does. Any
     * other file counts only when it matches the shipped bytes exactly. With no shipped stream the
     * result is false, so the file is kept.
     */
    private boolean untouchedDefault(String name, Path file) throws IOException {
        if (name.equals(Rounds.FILE)) {
            return new Yaml().load(Files.readString(file)) instanceof List<?> list && list.isEmpty();
        }
        try (InputStream in = shipped.apply(name)) {
            return in != null && Arrays.equals(in.readAllBytes(), Files.readAllBytes(file));
        }
    }

    private int importStats(Connection c) throws SQLException {
        int n = 0;
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT * FROM stats")) {
            while (rs.next()) {
                // UUID.fromString throws IllegalArgumentException on a malformed uuid, which ends
                // run() before the rename.
                StatsRow row = new StatsRow(UUID.fromString(rs.getString("uuid")), rs.getString("name"),
                        rs.getInt("sips_drunk"), rs.getInt("sips_water"), rs.getInt("sips_given"),
                        rs.getInt("won"), rs.getInt("lost"), rs.getInt("roulette_hits"),
                        rs.getInt("jokers_used"), rs.getInt("rules_made"), rs.getInt("rounds"));
                // Each row is awaited before the next is read, so writes reach the store in result
                // order; n counts only rows whose import completed.
                await(store.importRow(row, rs.getLong("last_played")));
                n++;
            }
        }
        return n;
    }

    private int importRounds(Connection c) throws SQLException {
        int n = 0;
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT code, host, started, ended, members, challenges FROM rounds")) {
            while (rs.next()) {
                // Rounds are passed field by field rather than as a row object; the count works as
                // in importStats.
                await(store.importRound(rs.getString("code"), rs.getString("host"),
                        rs.getLong("started"), rs.getLong("ended"),
                        rs.getInt("members"), rs.getInt("challenges")));
                n++;
            }
        }
        return n;
    }

    /**
     * Turns every failure of a store future into SQLException so callers handle one checked type.
     */
    private static <T> T await(CompletableFuture<T> f) throws SQLException {
        try {
            return f.get(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so code further up still sees the
            // interruption.
            Thread.currentThread().interrupt();
            throw new SQLException("interrupted while taking over the AniDrinks data", e);
        } catch (ExecutionException e) {
            // Unwraps the ExecutionException so the message and cause are the store's own failure.
            throw new SQLException("Prost's stats database: " + e.getCause().getMessage(), e.getCause());
        } catch (TimeoutException e) {
            throw new SQLException("Prost's stats database did not answer within " + WAIT_SECONDS + " s", e);
        }
    }
}
