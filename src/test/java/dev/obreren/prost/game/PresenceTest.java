/*
 * Checks when a round member counts as active and where challenge actions count, on a TestServer
 * whose config.yml, challenges.yml and game.yml are rewritten and reloaded during the test. The
 * second test uses the bare server with EssentialsX loaded, so AFK status comes from EssentialsX.
 */
package dev.obreren.prost.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.TestServer;

import java.io.File;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Who counts as present, and where challenges count. */
class PresenceTest {

    /**
     * Only world is allowed, and a column from -10 to 10 in x and z is excluded from it; %s sets
     * the nether mode, on or off, for each reload.
     */
    private static final String CONFIG = "worlds: [world]\n"
            + "excluded-areas: [{world: world, min: [-10, 0, -10], max: [10, 320, 10]}]\ndimensions: {nether: %s}\n";

    @Test
    void awayCreativeOtherWorldsExcludedAreasGatesAndTheGracePeriod(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            t.file("config.yml", CONFIG.formatted("on"));
            // still asks each member not to jump for 30 seconds; hot is the same but needs the
            // nether, which a later reload closes.
            t.file("challenges.yml", "still: {tracker: avoid, mode: jump, seconds: 30, sips: 1, kinds: [each], rewards: [joker],"
                    + " name: {en: Still}, text: {en: No jumps.}}\n"
                    + "hot: {tracker: avoid, mode: jump, seconds: 30, sips: 1, kinds: [each], rewards: [joker], needs: [nether],"
                    + " name: {en: Hot}, text: {en: Hot.}}\n");
            t.run("console: /prost reload");
            Round r = t.round("alice", "bob");
            UUID bob = t.player("bob").getUniqueId();
            // Each pair sends bob away and brings him back. Creative, spectator, the nether (not
            // in the worlds list) and quitting each make him inactive after one pass, and the
            // second command of the pair restores him.
            for (String[] away : new String[][] {{"gamemode bob creative", "gamemode bob survival"},
                    {"gamemode bob spectator", "gamemode bob survival"},
                    {"move bob 0.5 65 0.5 world_nether", "move bob 0.5 65 0.5 world"}, {"quit bob", "join bob"}}) {
                t.run(away[0]);
                t.pass(1);
                assertFalse(r.isActive(bob), away[0]);
                t.run(away[1]);
                t.pass(1);
                assertTrue(r.isActive(bob), away[1]);
            }
            // alice jumps where she stands, inside the excluded area, and bob jumps after moving
            // to x 50, outside it. Only bob's jump counts, so alice wins and bob loses.
            t.run("console: /prost admin force " + r.code + " still each");
            t.run("jump alice");
            t.run("move bob 50.5 65 0.5");
            t.run("jump bob");
            t.pass(30);
            assertEquals(1, r.member(t.player("alice").getUniqueId()).tally.won, "a jump in the excluded area does not count");
            assertEquals(1, r.member(bob).tally.lost);

            t.run("console: /prost admin force " + r.code + " hot each");
            // Closing the nether with a reload while hot runs stops the challenge a pass later and
            // tells the players why.
            t.file("config.yml", CONFIG.formatted("off"));
            t.run("console: /prost reload");
            t.pass(1);
            assertNull(t.plugin.director().running(r));
            assertTrue(t.player("alice").saw("The dimension was closed - the challenge is off."));

            // With a grace of 0 minutes, a member who quits is removed from the round on the next
            // pass and the others are told.
            t.file("game.yml", "offline-grace-minutes: 0\n");
            t.run("console: /prost reload");
            t.run("quit bob");
            t.pass(1);
            assertNull(r.member(bob));
            assertTrue(t.player("alice").saw("bob left the round."));
        }
    }

    @Test
    void essentialsDecidesWhoIsAfk(@TempDir File dir) {
        // Started without TestServer so that EssentialsX can be loaded before Prost, which then
        // logs that EssentialsX decides AFK. The finally block stops the server even when an
        // assertion fails.
        StandInServer s = StandInServer.start(dir);
        try {
            s.loadEssentials();
            s.load(ProstPlugin.class);
            s.join("alice");
            s.player("alice").command("/prost start");
            assertTrue(s.log().stream().anyMatch(l -> l.contains("AFK: EssentialsX decides")));
            // Setting AFK through EssentialsX makes alice inactive after 20 ticks, and clearing it
            // makes her active again.
            s.run("afk alice on");
            s.tick(20);
            Round r = ((ProstPlugin) s.getPluginManager().getPlugin("Prost")).rounds().of(s.player("alice").getUniqueId());
            assertFalse(r.isActive(s.player("alice").getUniqueId()));
            s.run("afk alice off");
            s.tick(20);
            assertTrue(r.isActive(s.player("alice").getUniqueId()));
        } finally {
            s.stop();
        }
    }
}
