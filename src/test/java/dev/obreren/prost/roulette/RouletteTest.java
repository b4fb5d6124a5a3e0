/*
 * Runs the roulette end to end on the test server. game.yml gives every event a chance of 1.0, a
 * limit of 3 hits, no gap and a single weight, so each hit is 1 sip. config.yml excludes a box
 * around the spawn. Events while paused, a potion eaten and crafting inside the box add nothing.
 * After alice moves out, four events give only 3 sips.
 */
package dev.obreren.prost.roulette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.game.Round;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Everyday events of an active member outside the excluded areas roll the roulette, up to its max hits. */
class RouletteTest {

    @Test
    void everydayEventsHitActiveMembersUntilTheGuardStops(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            t.file("game.yml", "warmup-seconds: 9999\n"
                    + "roulette: {chances: {craft: 1.0, eat: 1.0, death: 1.0, kill: 1.0}, max-hits: 3, min-gap-minutes: 0, weights: [1]}\n");
            t.file("config.yml", "excluded-areas: [{world: world, min: [-10, 0, -10], max: [10, 320, 10]}]\n");
            t.run("console: /prost reload");
            Round r = t.round("alice");
            // Debug output makes the roulette log each roll, which the last assertion reads.
            t.run("console: /prost admin debug on");
            // The first pause stops play and the second resumes it, so only the first craft falls
            // in the paused time.
            t.run("alice: /prost pause");
            t.run("craft alice CRAFTING_TABLE");
            t.run("alice: /prost pause");
            t.run("eat alice POTION");
            t.run("craft alice CRAFTING_TABLE");
            assertEquals(0, t.drunk(r, "alice"), "paused, a potion is no food, and the spawn is an excluded area");
            // x 50.5 lies outside the excluded box of -10 to 10, so the next events count.
            t.run("move alice 50.5 65 0.5");
            t.run("craft alice CRAFTING_TABLE");
            t.run("eat alice BREAD");
            t.run("die alice");
            // This fourth hit is over max-hits 3 and is logged as limited instead of drunk.
            t.run("kill alice ZOMBIE");
            assertEquals(3, t.drunk(r, "alice"));
            // The roulette sips also show in the member's tally under roulette.
            assertEquals(3, r.member(t.player("alice").getUniqueId()).tally.roulette);
            assertTrue(t.player("alice").saw("alice drinks 1 sip - roulette"));
            assertTrue(t.server.log().stream().anyMatch(l -> l.contains("roulette kill alice: chance 1.0000, limited")));
        }
    }
}
