/*
 * Checks SummaryRules.top. It returns the id of the member with the highest score from the given
 * function, gives ties to the earlier join time, and returns null when no score is above zero.
 */
package dev.obreren.prost.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class SummaryRulesTest {

    /**
     * Each member's name comes from its join time, which keeps them apart; only the won count is
     * set.
     */
    private static Member m(long joinedAt, int won) {
        Member m = new Member(UUID.randomUUID(), "m" + joinedAt, 20, false, joinedAt);
        m.tally.won = won;
        return m;
    }

    @Test
    void theHighestScoreWinsTiesGoToTheEarlierJoinAndZeroIsNoTitle() {
        Member late = m(30, 2), early = m(10, 2), most = m(40, 3), none = m(0, 0);
        assertEquals(early.id, SummaryRules.top(List.of(late, early, none), x -> x.tally.won));
        assertEquals(early.id, SummaryRules.top(List.of(early, late), x -> x.tally.won));
        assertEquals(most.id, SummaryRules.top(List.of(early, most, late), x -> x.tally.won));
        // Scores of 0 and -1 give no title at all.
        assertNull(SummaryRules.top(List.of(none, m(5, -1)), x -> x.tally.won));
    }
}
