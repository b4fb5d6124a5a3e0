/*
 * Drives one full vote round through a TestServer backed by a temporary folder. Time moves only
 * through t.pass, so every check depends on the waits before it. The players are parked at three x
 * positions and the round is forced into the vote game. The test then follows them onto the shared
 * tour, back home, through the menu clicks and into the drink result.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.game.Round;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Vote: three build, are toured round the builds and brought back, then vote in the menu. */
class VoteTest {

    @Test
    void buildTourAndVote(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob", "carol");
            StandInPlayer alice = t.player("alice"), bob = t.player("bob"), carol = t.player("carol");
            // Because each player has a different x, a player's x later shows whose build they
            // stand at.
            t.run("move alice 100.5 65 0.5");
            t.run("move bob 200.5 65 0.5");
            t.run("console: /prost admin force " + r.code + " grand_design vote");
            t.pass(0.5);
            t.run("alice: /prost here");
            // The spot is reported in block coordinates, and the floor of 100.5 gives 100.
            assertTrue(alice.saw("Your spot: world 100 65 0"));
            t.run("bob: /prost here");
            t.run("move carol 300.5 65 0.5");
            t.pass(300);
            double x = alice.getLocation().getX();
            assertTrue(List.of(100.5, 200.5, 300.5).contains(x), "on the tour: " + x);
            // Touring players move as one group, so bob and carol share alice's x.
            assertEquals(List.of(x, x), List.of(bob.getLocation().getX(), carol.getLocation().getX()));
            t.pass(45);
            assertEquals(List.of(100.5, 200.5, 300.5),
                    List.of(alice.getLocation().getX(), bob.getLocation().getX(), carol.getLocation().getX()), "back home");
            assertTrue(carol.saw("[menu] » Vote for a build"));
            t.run("click alice 12");
            t.run("click carol 14");
            t.run("click bob 12");
            t.pass(0.5);
            assertTrue(alice.saw("You voted for bob"));
            t.pass(20);
            assertEquals(2, t.drunk(r, "carol"));
            assertEquals(0, t.drunk(r, "alice") + t.drunk(r, "bob"));
            assertTrue(bob.saw("[menu] » Pick your reward"));
        }
    }
}
