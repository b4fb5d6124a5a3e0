/*
 * Builds an AniDrinks folder with drinks.yml and a SQLite stats.db, then starts a TestServer on
 * it. On the first start Prost holds no stats, so the data is taken over: the folder becomes
 * AniDrinks.migrated, max-players carries over and game.yml is written. A second folder found once
 * Prost holds stats is left at start. It is taken over by /prost admin migrate, and a repeated
 * migrate finds no folder.
 */
package dev.obreren.prost.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** An AniDrinks folder taken over at start, and by /prost admin migrate. */
class AniDrinksMigrationTest {

    @TempDir
    File dir;

    private void aniDrinks(String player, int drunk) throws Exception {
        File old = new File(dir, "plugins/AniDrinks");
        old.mkdirs();
        Files.writeString(new File(old, "drinks.yml").toPath(), "max-players: 3\n");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(old, "stats.db"));
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE stats (uuid TEXT, name TEXT, sips_drunk INT, sips_water INT, sips_given INT, won INT, lost INT,"
                    + " roulette_hits INT, jokers_used INT, rules_made INT, rounds INT, last_played BIGINT)");
            // Columns in order: sips drunk = drunk, water 0, given 2, won 1, lost 1, roulette 0,
            // jokers 0, rules 0, rounds 3, last_played 1000.
            st.execute("INSERT INTO stats VALUES ('" + StandInPlayer.offlineId(player) + "', '" + player + "', " + drunk
                    + ", 0, 2, 1, 1, 0, 0, 0, 3, 1000)");
            st.execute("CREATE TABLE rounds (code TEXT, host TEXT, started BIGINT, ended BIGINT, members INT, challenges INT)");
            st.execute("INSERT INTO rounds VALUES ('AB12', '" + player + "', 1000, 2000, 2, 4)");
        }
    }

    /**
     * Reads the player's stored row; orElseThrow fails the test when the player has no stats.
     */
    private static int drunk(TestServer t, String name) throws Exception {
        UUID id = StandInPlayer.offlineId(name);
        return t.plugin.stats().fetch(id).get().orElseThrow().drunk();
    }

    @Test
    void takenOverAtStartAndByCommand() throws Exception {
        // First start with alice's 12 sips: the folder is taken over.
        aniDrinks("alice", 12);
        try (TestServer t = new TestServer(dir)) {
            assertTrue(t.server.log().stream().anyMatch(l -> l.contains("AniDrinks data taken over: 1 players, 1 finished rounds, files [game.yml]")),
                    t.server.log()::toString);
            assertTrue(new File(dir, "plugins/AniDrinks.migrated").isDirectory());
            assertFalse(new File(dir, "plugins/AniDrinks").exists());
            assertEquals(3, t.plugin.cfg().maxPlayers());
            assertTrue(Files.readString(new File(dir, "plugins/Prost/game.yml").toPath()).contains("warmup-seconds"));
            assertEquals(12, drunk(t, "alice"));
        }
        // bob's folder arrives while Prost already holds alice's stats, so starting leaves it in
        // place.
        aniDrinks("bob", 5);
        try (TestServer t = new TestServer(dir)) {
            assertTrue(t.server.log().stream().anyMatch(l -> l.contains("not taken over: Prost already holds stats")));
            assertTrue(new File(dir, "plugins/AniDrinks").isDirectory());
            // The first migrate takes bob's data over; the second finds no folder. Since
            // AniDrinks.migrated already exists, this copy gets a suffixed name, and exactly one
            // such folder exists.
            t.run("console: /prost admin migrate");
            t.run("console: /prost admin migrate");
            assertEquals(5, drunk(t, "bob"));
            // alice's 12 sips survive bob's import.
            assertEquals(12, drunk(t, "alice"));
            assertEquals(1, new File(dir, "plugins").list((d, n) -> n.startsWith("AniDrinks.migrated-")).length);
            var shown = t.server.console().shown().toString();
            assertTrue(shown.contains("AniDrinks taken over.") && shown.contains("There is no AniDrinks folder."), shown);
        }
    }
}
