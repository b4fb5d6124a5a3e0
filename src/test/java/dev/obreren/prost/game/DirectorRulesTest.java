/*
 * Checks the pure timing rules behind the director: night by day time, when the next challenge is
 * drawn, and when a reminder is due.
 */
package dev.obreren.prost.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DirectorRulesTest {

    @Test
    void night() {
        // Night runs from 13000 inclusive to 23000 exclusive and is taken modulo 24000, so 42000
        // counts as 18000.
        assertFalse(DirectorRules.isNight(12_999));
        assertTrue(DirectorRules.isNight(13_000));
        assertTrue(DirectorRules.isNight(22_999));
        assertFalse(DirectorRules.isNight(23_000));
        assertTrue(DirectorRules.isNight(24_000 + 18_000));
    }

    @Test
    void nextDrawStaysInThePaceWindow() {
        // A fixed seed keeps the draws repeatable. With now at 10,000 ms and a window of 240 to
        // 243 seconds, every result falls on a whole second from 250,000 to 253,000 ms. The 500
        // draws reach all four values, so both ends are included.
        Random rnd = new Random(1);
        Set<Long> seen = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            long at = DirectorRules.nextDraw(10_000, new int[]{240, 243}, rnd);
            assertTrue(at >= 250_000 && at <= 253_000, "" + at);
            seen.add(at);
        }
        assertEquals(Set.of(250_000L, 251_000L, 252_000L, 253_000L), seen);
    }

    @Test
    void reminder() {
        // With 10 minutes, a reminder is due from exactly 600,000 ms after the last one, and 0
        // minutes is not due even after a very long time.
        assertFalse(DirectorRules.reminderDue(0, 599_999, 10));
        assertTrue(DirectorRules.reminderDue(0, 600_000, 10));
        assertFalse(DirectorRules.reminderDue(0, 99_999_999, 0));
    }
}
