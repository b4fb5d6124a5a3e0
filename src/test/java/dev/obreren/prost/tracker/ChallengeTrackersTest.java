/*
 * Plays the shipped card of each tracker in a round of alice and bob. Each card is forced through
 * the admin command and driven by console lines that act for players. boot starts a new server and
 * round before each test, and stop closes it afterwards. force checks that the card is running,
 * and play runs lines and then lets a second pass. outcome checks that the card has ended and that
 * each player has exactly one win or loss.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.game.Tally;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped card of each tracker, forced in a round of alice and bob and played through the console. */
class ChallengeTrackersTest {

    @TempDir
    File dir;
    private TestServer t;
    private Round r;

    @BeforeEach
    void boot() {
        t = new TestServer(dir);
        r = t.round("alice", "bob");
    }

    @AfterEach
    void stop() {
        t.close();
    }

    private void force(String card, String kind) {
        t.run("console: /prost admin force " + r.code + " " + card + " " + kind);
        assertNotNull(t.plugin.director().running(r), card);
    }

    /** Runs the lines, then a second passes. */
    private void play(String... lines) {
        for (String l : lines) t.run(l);
        t.pass(1);
    }

    private Tally tally(String name) {
        return r.member(t.player(name).getUniqueId()).tally;
    }

    /**
     * Each argument is 1 for a win or 0 for a loss; the lost counter must be its complement.
     */
    private void outcome(int aliceWon, int bobWon) {
        assertNull(t.plugin.director().running(r));
        assertEquals(aliceWon, tally("alice").won);
        assertEquals(1 - aliceWon, tally("alice").lost);
        assertEquals(bobWon, tally("bob").won);
        assertEquals(1 - bobWon, tally("bob").lost);
    }

    private void block(Material m, int x, int y, int z) {
        t.server.world("world").getBlockAt(x, y, z).setType(m);
    }

    @Test
    void mineLeavesOutPlacedBlocks() {
        // Ten oak logs for alice and ten birch logs for bob, laid before the card starts.
        for (int x = 0; x < 10; x++) {
            block(Material.OAK_LOG, x, 64, 5);
            block(Material.BIRCH_LOG, x, 64, 8);
        }
        force("lumberjack", "race");
        // A log bob places during the card and breaks again must not count, so he stays at 9 of
        // 10.
        t.run("place bob OAK_LOG 20 65 20");
        t.run("break bob 20 65 20");
        for (int x = 0; x < 9; x++) t.run("break bob " + x + " 64 8");
        t.pass(1);
        assertTrue(t.player("bob").saw("9/10"));
        assertTrue(t.player("bob").saw("1 to go"));
        // Alice breaks all 10 first and wins the race.
        for (int x = 0; x < 10; x++) t.run("break alice " + x + " 64 5");
        t.pass(1);
        outcome(1, 0);
    }

    @Test
    void statCountsTheRiseAtItsScale() {
        // This walk distance is set before the card, so only the rise after the card starts
        // counts.
        t.run("stat bob WALK_ONE_CM 100000");
        force("marathon", "each");
        // 24999 cm shows as 249 of 250, so the stat is counted at 100 cm per unit.
        play("stat bob SPRINT_ONE_CM 24999");
        assertTrue(t.player("bob").saw("249/250"));
        // Alice's 250-block move and bob's last centimetre both reach 250, so both win.
        play("move alice 250.5 65 0.5", "stat bob WALK_ONE_CM 1");
        outcome(1, 1);
    }

    @Test
    void collectCountsTargetsPickedUp() {
        force("seed_picker", "race");
        // Dirt is not a target, and bob's 15 seeds fall short while alice's 16 finish.
        play("pickup bob WHEAT_SEEDS 15", "pickup bob DIRT 5");
        play("pickup alice WHEAT_SEEDS 16");
        outcome(1, 0);
    }

    @Test
    void giftCountsWhatAnotherPicksUp() {
        force("flower_delivery", "race");
        // Bob picking up his own dropped dandelions does not count, while alice's poppies picked
        // up by bob finish her delivery.
        play("give bob DANDELION 3", "drop bob", "pickup bob DANDELION");
        play("give alice POPPY 3", "drop alice", "pickup bob POPPY");
        outcome(1, 0);
    }

    @Test
    void inventoryCountsWhatIsHeldAtTheEnd() {
        force("stone_hoarder", "each");
        // Both hold 64 at first; bob drops his, and when the card ends after 180 more seconds only
        // alice still holds them.
        play("give alice COBBLESTONE 64", "give bob COBBLESTONE 64");
        t.pass(5);
        play("drop bob");
        t.pass(180);
        outcome(1, 0);
    }

    @Test
    void countPlacesBlocks() {
        force("busy_builder", "race");
        // 39 blocks leave bob one short; alice's 40 finish the race.
        for (int x = 0; x < 39; x++) t.run("place bob COBBLESTONE " + x + " 70 2");
        t.pass(1);
        for (int x = 0; x < 40; x++) t.run("place alice COBBLESTONE " + x + " 70 4");
        t.pass(1);
        outcome(1, 0);
    }

    @Test
    void distinctCountsKindsOnce() {
        // Each kind is laid at z 10 for alice and z 12 for bob, with a second dirt for bob at x 9.
        Material[] kinds = {Material.DIRT, Material.SAND, Material.GRAVEL, Material.OAK_LOG, Material.COAL_ORE, Material.STONE};
        for (int x = 0; x < kinds.length; x++) {
            block(kinds[x], x, 64, 10);
            block(kinds[x], x, 64, 12);
        }
        block(Material.DIRT, 9, 64, 12);
        force("rock_collection", "race");
        // Bob breaks five kinds plus the second dirt, which adds nothing, so alice's six kinds
        // win.
        for (int x = 0; x < 5; x++) t.run("break bob " + x + " 64 12");
        play("break bob 9 64 12");
        for (int x = 0; x < 6; x++) t.run("break alice " + x + " 64 10");
        t.pass(1);
        outcome(1, 0);
    }

    @Test
    void reachIsTheDistanceFromTheStart() {
        force("far_away", "race");
        // Distance counts in any direction: alice's 100 blocks along z beat bob's 99 along x.
        play("move bob 99.5 65 0.5");
        play("move alice 0.5 65 100.5");
        outcome(1, 0);
    }

    @Test
    void avoidBreaksOnTheFirstSlip() {
        force("tiptoe", "each");
        // Alice's jump is her slip, while bob turning sprint off is none, so after 90 seconds only
        // bob has won.
        play("jump alice", "sprint bob off");
        assertTrue(t.player("alice").saw("Slipped!"));
        t.pass(90);
        outcome(0, 1);
    }

    @Test
    void towerCountsOwnBlocksAndAlsoAvoidBreaks() {
        force("sky_high", "race");
        // Bob takes damage before building, so his later 12-block tower only earns Out and alice
        // gets no Drink! prompt from it.
        t.run("damage bob 1");
        t.run("move bob 10.5 65 0.5");
        // Twelve of his own blocks, y 65 to 76, then standing on top at 77.
        for (int y = 65; y < 77; y++) t.run("place bob DIRT 10 " + y + " 0");
        play("move bob 10.5 77 0.5");
        assertTrue(t.player("bob").saw("Out"));
        assertFalse(t.player("alice").saw("Drink!"));
        for (int y = 65; y < 77; y++) t.run("place alice DIRT 0 " + y + " 0");
        play("move alice 0.5 77 0.5");
        outcome(1, 0);
    }

    @Test
    void whoBreaksAddsNothingToTheTeam() {
        // A custom team tower card: 6 blocks, with damage to avoid.
        t.file("challenges.yml", "pillar: {tracker: tower, amount: 6, seconds: 150, sips: 2, kinds: [team], rewards: [joker],"
                + " also-avoid: [damage], name: {en: Pillar}, text: {en: Pillar.}}\n");
        t.run("console: /prost reload");
        force("pillar", "team");
        t.run("move bob 10.5 65 0.5");
        for (int y = 65; y < 71; y++) t.run("place bob DIRT 10 " + y + " 0");
        // Bob's damage after reaching 6 voids his part, so alice's first 6 do not finish the card;
        // only her 12 do.
        play("move bob 10.5 71 0.5", "damage bob 1");
        for (int y = 65; y < 71; y++) t.run("place alice DIRT 0 " + y + " 0");
        play("move alice 0.5 71 0.5");
        assertNotNull(t.plugin.director().running(r));
        for (int y = 71; y < 77; y++) t.run("place alice DIRT 0 " + y + " 0");
        play("move alice 0.5 77 0.5");
        outcome(1, 0);
        assertTrue(t.player("bob").saw("alice made it."));
    }

    @Test
    void proximityCountsSecondsClose() {
        force("group_hug", "each");
        // After 20 seconds close together, bob moves 20 blocks away, the count stays at 20 of 30,
        // and both lose.
        t.pass(20);
        play("move bob 20.5 65 0.5");
        t.pass(75);
        assertTrue(t.player("alice").saw("20/30"));
        outcome(0, 0);
    }
}
