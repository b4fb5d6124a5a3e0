/*
 * Runs Prost on a fresh server folder for each test and checks start-up. It covers the files
 * written and the counts logged, a round and a pending return kept across a restart, refusal on an
 * older server, owner edits merged with shipped defaults, fallback when a file cannot be read, and
 * reloads that reread everything. The helpers resolve paths under plugins/Prost and search the
 * server log.
 */
package dev.obreren.prost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** The start, the files growing and falling back, reloads and restarts. */
class StartTest {

    /**
     * A new empty directory per test method; within one test, two TestServers on it act as a
     * restart.
     */
    @TempDir
    File dir;

    private File file(String name) {
        return new File(dir, "plugins/Prost/" + name);
    }

    private void write(String name, String text) throws IOException {
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), text);
    }

    /**
     * Matches a substring of any log line, so callers pass fragments instead of whole lines.
     */
    private static boolean logged(TestServer t, String part) {
        return t.server.log().stream().anyMatch(l -> l.contains(part));
    }

    @Test
    void enablesAndARestartKeepsRoundsAndWaysBack() {
        Location home;
        try (TestServer t = new TestServer(dir)) {
            for (String f : List.of("config.yml", "game.yml", "challenges.yml", "rules.yml", "lang/en.yml", "lang/de.yml", "stats.db")) {
                assertTrue(file(f).isFile(), f);
            }
            assertFalse(t.plugin.challenges().isEmpty());
            // The counts come from the plugin itself, so the line is checked against what was
            // actually loaded; 2 languages matches en and de.
            assertTrue(logged(t, "Prost enabled: " + t.plugin.challenges().size() + " challenges, "
                    + t.plugin.preparedRules().size() + " rules, 2 languages, 0 round(s) restored"), t.server.log()::toString);
            t.round("alice", "bob");
            StandInPlayer alice = t.player("alice");
            home = new Location(t.server.world("world"), 100, 70, -20);
            // The stored location is what the second start must send alice back to.
            assertTrue(t.plugin.returns().remember(Map.of(alice.getUniqueId(), home)));
            alice.teleport(new Location(t.server.world("world"), 0, 200, 0));
        }
        try (TestServer t = new TestServer(dir)) {
            assertTrue(logged(t, "1 round(s) restored"), t.server.log()::toString);
            StandInPlayer alice = t.server.join("alice");
            assertNotNull(t.plugin.rounds().of(alice.getUniqueId()));
            assertEquals(2, t.plugin.rounds().of(alice.getUniqueId()).members.size());
            // Only X and Z are compared; afterwards the return is no longer remembered.
            assertEquals(home.getX(), alice.getLocation().getX());
            assertEquals(home.getZ(), alice.getLocation().getZ());
            assertFalse(t.plugin.returns().remembers(alice.getUniqueId()));
        }
    }

    @Test
    void refusedOnAnOlderServer() {
        StandInServer server = StandInServer.start(dir);
        try {
            server.minecraftVersion("1.21.3");
            ProstPlugin p = server.load(ProstPlugin.class);
            assertFalse(p.isEnabled());
            assertTrue(server.log().stream().anyMatch(l -> l.contains("Prost needs Paper 1.21.4 or newer - this server runs 1.21.3")));
            // No config.yml after the refusal shows that the version check runs before any file is
            // written.
            assertFalse(file("config.yml").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    void filesGrowAndFallBack() throws IOException {
        write("config.yml", "afk:\n  minutes: 7\n");
        // An unclosed flow list, so game.yml cannot be parsed.
        write("game.yml", "max-players: [3\n");
        String own = "my_own: {tracker: wear, mode: head, targets: [GOLDEN_HELMET], amount: 5, seconds: 60, sips: 1, kinds: [solo],"
                + " rewards: [joker], name: {en: Mine}, text: {en: Mine}}\n";
        // The owner's own valid entry, followed by one whose tracker name is unknown.
        write("challenges.yml", own + "broken_one: {tracker: nothing, seconds: 60, sips: 1, kinds: [solo], name: {en: B}, text: {en: B}}");
        int shipped;
        try (TestServer t = new TestServer(dir)) {
            String config = Files.readString(file("config.yml").toPath());
            // The merge kept the owner's 7 and added the missing key together with its comment.
            assertTrue(config.contains("minutes: 7") && config.contains("update-checker: true")
                    && config.contains("# Tell admins on join when a newer Prost is released."), config);
            assertTrue(logged(t, "challenges.yml: broken_one") && logged(t, "- skipped"), t.server.log()::toString);
            assertTrue(Files.readString(file("challenges.yml").toPath()).startsWith(own));
            // Each shipped challenge is one non-blank, non-comment line of the bundled file, so
            // this line count is the number of shipped challenges.
            shipped = (int) new String(t.plugin.getResource("challenges.yml").readAllBytes())
                    .lines().filter(l -> !l.isBlank() && !l.startsWith("#")).count();
            assertTrue(logged(t, "challenges.yml: " + shipped + " new challenges added (Prost 1.0.0)"), t.server.log()::toString);
            // The shipped entries plus the owner's entry; broken_one is not loaded.
            assertEquals(shipped + 1, t.plugin.challenges().size());
            assertEquals(7, t.plugin.pluginConfig().afkMinutes());
            assertEquals("max-players: [3\n", Files.readString(file("game.yml").toPath()));
            assertTrue(logged(t, "game.yml could not be updated") && logged(t, "game.yml is unreadable"), t.server.log()::toString);
            // game.yml stays untouched and unreadable, so max players falls back to 8.
            assertEquals(8, t.plugin.cfg().maxPlayers());
        }
        // Now config.yml itself is broken: the restart must use the last good settings and must
        // leave the broken file as written.
        write("config.yml", "afk: [minutes: 3\n");
        try (TestServer t = new TestServer(dir)) {
            assertEquals(7, t.plugin.pluginConfig().afkMinutes());
            assertTrue(logged(t, "the last good settings from .config.last-good.yml are in use"), t.server.log()::toString);
            assertEquals("afk: [minutes: 3\n", Files.readString(file("config.yml").toPath()));
            // Entries appended during the first start are not appended again.
            assertEquals(shipped + 1, t.plugin.challenges().size(), "nothing appended twice");
        }
    }

    @Test
    void reloadRereadsEverything() throws IOException {
        try (TestServer t = new TestServer(dir)) {
            StandInPlayer alice = t.server.join("alice");
            alice.setOp(true);
            // Keeps one catalogue entry, the first line containing since:, so the reload should
            // count exactly one.
            String first = Files.readAllLines(file("challenges.yml").toPath()).stream().filter(l -> l.contains("since:")).findFirst().orElseThrow();
            write("challenges.yml", first + "\n");
            write("game.yml", "max-players: 3\n");
            // With per-player language off, /prost language shows the server-set message, which is
            // edited below.
            write("config.yml", "language:\n  per-player: false\n");
            Files.writeString(file("lang/en.yml").toPath(), Files.readString(file("lang/en.yml").toPath())
                    .replace("'Your language is set by the server.'", "'Set by the house.'"));
            t.run("alice: /prost reload");
            assertTrue(alice.saw("Reloaded: 1 challenges"), alice.shown()::toString);
            assertEquals(3, t.plugin.cfg().maxPlayers());
            t.run("alice: /prost language");
            assertTrue(alice.saw("Set by the house."), alice.shown()::toString);

            // An empty catalogue must also reload through the console command and report zero.
            write("challenges.yml", "");
            t.run("console: /prost admin reload");
            assertTrue(t.server.console().shown().stream().anyMatch(l -> l.contains("Reloaded: 0 challenges")), t.server.console().shown()::toString);
        }
    }
}
