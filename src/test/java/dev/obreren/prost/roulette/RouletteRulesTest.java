/*
 * Unit checks of the roulette rules: the limit over recent hit times, a single roll, and the
 * weighted choice of sips. S gives the block event a chance of 0.5 and allows at most 2 hits in a
 * 30-minute window with a 4-minute minimum gap. Its weights 40/30/20/10 stand for 1 to 4 sips. A
 * Random with fixed draws makes every outcome predictable.
 */
package dev.obreren.prost.roulette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

class RouletteRulesTest {

    /**
     * One minute in milliseconds.
     */
    private static final long MIN = 60_000L;
    private static final RouletteRules.Settings S =
            new RouletteRules.Settings(Map.of("block", 0.5), 2, 30 * MIN, 4 * MIN, new int[]{40, 30, 20, 10});

    /** A Random whose draws are fixed: nextDouble gives d, nextInt gives i. */
    private static Random fixed(double d, int i) {
        return new Random() {
            @Override public double nextDouble() { return d; }
            @Override public int nextInt(int bound) { return i; }
        };
    }

    @Test
    void limits() {
        long now = 100 * MIN;
        assertFalse(RouletteRules.limited(S, List.of(), now));
        // A hit exactly the gap ago passes; one millisecond closer is limited.
        assertFalse(RouletteRules.limited(S, List.of(now - 4 * MIN), now));
        assertTrue(RouletteRules.limited(S, List.of(now - 4 * MIN + 1), now), "closer than the gap");
        assertTrue(RouletteRules.limited(S, List.of(now - 10 * MIN, now - 20 * MIN), now), "max hits in the window");
        // A hit exactly 30 minutes ago counts as outside the window, so only one hit remains.
        assertFalse(RouletteRules.limited(S, List.of(now - 10 * MIN, now - 30 * MIN), now), "one hit left the window");
    }

    @Test
    void roll() {
        long now = 100 * MIN;
        // 0.49 is below the 0.5 chance, so the roll hits; pick 70 falls in the third band, 70 to
        // 89, giving 3 sips.
        assertEquals(3, RouletteRules.roll(S, "block", List.of(), now, fixed(0.49, 70)).sips());
        // A draw equal to the chance misses, so only draws below it hit.
        assertEquals(0, RouletteRules.roll(S, "block", List.of(), now, fixed(0.5, 0)).sips(), "chance missed");
        assertEquals(0, RouletteRules.roll(S, "craft", List.of(), now, fixed(0.0, 0)).sips(), "no chance for the event");
        // A hit one minute ago is inside the 4-minute gap, so even a sure draw is reported as
        // limited with 0 sips.
        RouletteRules.Roll limited = RouletteRules.roll(S, "block", List.of(now - MIN), now, fixed(0.0, 0));
        assertTrue(limited.limited());
        assertEquals(0, limited.sips());
    }

    @Test
    void weights() {
        int[] w = {40, 30, 20, 10};
        // Pairs of pick and expected sips: weights 40, 30, 20, 10 give cumulative bounds 40, 70,
        // 90, 100, so picks 0 to 39 give 1, 40 to 69 give 2, and so on.
        int[][] pickSips = {{0, 1}, {39, 1}, {40, 2}, {69, 2}, {70, 3}, {89, 3}, {90, 4}, {99, 4}};
        for (int[] c : pickSips) assertEquals(c[1], RouletteRules.sips(w, fixed(0, c[0])), "pick " + c[0]);
        // With weights 0 and 5, pick 0 already lands in the second band, giving 2.
        assertEquals(2, RouletteRules.sips(new int[]{0, 5}, fixed(0, 0)), "a zero weight is never drawn");
    }
}
