/*
 * Plays hot_potato as a reaction card. After half a second exactly one of alice and bob holds the
 * potato, found by scanning the inventory with the plugin's potato check. A hit passes it on, but
 * passing it straight back is refused. When the timer runs out, the holder loses the potato and
 * drinks 3 while the other drinks nothing.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.game.Round;

import java.io.File;
import java.util.Arrays;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PotatoTrackerTest {

    private static boolean holds(TestServer t, Player p) {
        return Arrays.stream(p.getInventory().getContents()).anyMatch(t.plugin.potatoes()::is);
    }

    @Test
    void passedOnNotStraightBackItBurnsItsHolder(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            t.run("console: /prost admin force " + r.code + " hot_potato reaction");
            t.pass(0.5);
            Player a = t.player("alice"), b = t.player("bob");
            assertNotEquals(holds(t, a), holds(t, b));
            // h is the first holder and o the other, both fixed before the potato moves.
            String h = holds(t, a) ? "alice" : "bob", o = holds(t, a) ? "bob" : "alice";

            t.run("hit " + h + " " + o);
            assertTrue(holds(t, t.player(o)) && !holds(t, t.player(h)));
            // Hitting h straight back is refused, so o keeps the potato.
            t.run("hit " + o + " " + h);
            assertTrue(t.player(o).saw("Not straight back"));
            assertTrue(holds(t, t.player(o)));
            // After 3 seconds the hand-back to h goes through, here by interacting.
            t.pass(3);
            t.run("interact " + o + " " + h);
            assertTrue(holds(t, t.player(h)));

            // 60 seconds is long enough for it to go off while h holds it.
            t.pass(60);
            assertFalse(holds(t, t.player(h)));
            assertEquals(3, t.drunk(r, h));
            assertEquals(0, t.drunk(r, o));
            assertTrue(t.player(o).saw("went off in " + h));
        }
    }
}
