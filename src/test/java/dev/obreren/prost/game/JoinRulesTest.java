/*
 * Checks the join decision and the offline grace period as plain functions, with a round built
 * directly instead of through the plugin.
 */
package dev.obreren.prost.game;

import static dev.obreren.prost.game.JoinRules.Result.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class JoinRulesTest {

    @Test
    void check() {
        Round r = new Round("ABCD", UUID.randomUUID(), Pace.NORMAL, 0);
        r.add(r.host, "host", 20, false, 0);
        // ALREADY_IN_ROUND wins even when the round exists, and a null round gives NO_SUCH_ROUND.
        // With a maximum of 2, one member is OK and two is FULL.
        assertEquals(ALREADY_IN_ROUND, JoinRules.check(true, r, 8));
        assertEquals(NO_SUCH_ROUND, JoinRules.check(false, null, 8));
        assertEquals(OK, JoinRules.check(false, r, 2));
        r.add(UUID.randomUUID(), "guest", 20, false, 0);
        assertEquals(FULL, JoinRules.check(false, r, 2));
    }

    @Test
    void graceOver() {
        // A player who is not offline is not past grace. Otherwise grace ends when now reaches
        // since plus grace, e.g. 1,000 + 60,000 = 61,000, and a grace of 0 ends at once.
        assertFalse(JoinRules.graceOver(false, 0, 1_000_000, 60_000));
        assertFalse(JoinRules.graceOver(true, 1_000, 60_999, 60_000));
        assertTrue(JoinRules.graceOver(true, 1_000, 61_000, 60_000));
        assertTrue(JoinRules.graceOver(true, 5_000, 5_000, 0));
    }
}
