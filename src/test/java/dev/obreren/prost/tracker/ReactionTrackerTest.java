/*
 * Plays reaction cards for alice and bob. play forces the card and may act before the signal. It
 * then waits in half-second steps for alice to see NOW! and runs each late line followed by half a
 * second. The tests cover the slowest drinking, a false start, a pose held since the start, and
 * moving after a freeze grace.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.game.Round;

import java.io.File;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReactionTrackerTest {

    /** Forces the card in kind reaction, then acts before and after the signal. */
    private static void play(TestServer t, Round r, String card, String early, String... late) {
        t.run("console: /prost admin force " + r.code + " " + card + " reaction");
        if (early != null) t.run(early);
        // At most 40 steps of 0.5 seconds, that is 20 seconds; the next assertion fails if the
        // signal never came.
        for (int i = 0; i < 40 && !t.player("alice").saw("NOW!"); i++) t.pass(0.5);
        assertTrue(t.player("alice").saw("NOW!"));
        for (String line : late) {
            t.run(line);
            t.pass(0.5);
        }
    }

    /** One block along x. */
    private static void step(TestServer t, String name) {
        Location at = t.player(name).getLocation();
        t.run("move " + name + " " + (at.getX() + 1) + " " + at.getY() + " " + at.getZ());
    }

    @Test
    void theSlowestDrinks(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            // Bob crouches first, so alice is slowest and drinks 2.
            play(t, r, "quick_crouch", null, "crouch bob", "crouch alice");
            assertEquals(2, t.drunk(r, "alice"));
            assertEquals(0, t.drunk(r, "bob"));
            assertTrue(t.player("bob").saw("Made it!"));
        }
    }

    @Test
    void aFalseStartDrinksWhateverFollows(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            // Alice jumps before NOW!, so she drinks 1 for the false start even though she jumps
            // again after it.
            play(t, r, "jack_in_the_box", "jump alice", "jump alice", "jump bob");
            assertTrue(t.player("alice").saw("false start"));
            assertEquals(1, t.drunk(r, "alice"));
            assertEquals(0, t.drunk(r, "bob"));
        }
    }

    @Test
    void aPoseHeldSinceTheStartIsNoReaction(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            // Alice already looks up before the card, so her pose at the signal is no reaction;
            // only bob looks up after it.
            t.run("look alice -90");
            play(t, r, "sky_gazer", null, "look bob -90");
            // 15 more seconds end the card with alice too slow.
            t.pass(15);
            assertTrue(t.player("alice").saw("alice too slow"));
            assertEquals(1, t.drunk(r, "alice"));
            assertEquals(0, t.drunk(r, "bob"));
        }
    }

    @Test
    void whoMovesAfterTheFreezeGraceDrinks(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            play(t, r, "statue", null);
            // Alice steps right after the signal and bob 2.5 seconds later; only bob's step
            // counts, and he drinks 2.
            step(t, "alice");
            t.pass(2.5);
            step(t, "bob");
            t.pass(20);
            assertTrue(t.player("bob").saw("moved"));
            assertFalse(t.player("alice").saw("alice still"));
            assertEquals(2, t.drunk(r, "bob"));
            assertEquals(0, t.drunk(r, "alice"));
        }
    }
}
