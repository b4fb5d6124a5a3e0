/*
 * Tests the VoteRules helpers with no server. derangement must pair every player with someone
 * else. counts must tally every listed player and drop votes for anyone else. verdict must name
 * the most-voted players as winners and give the lowest the drink amount, naming nobody when all
 * counts are equal.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class VoteRulesTest {

    /**
     * Putting 0 to 3 in the low bits gives four distinct players in a fixed order, and the
     * expected winner lists follow that order.
     */
    private final List<UUID> ids = IntStream.range(0, 4).mapToObj(i -> new UUID(0, i)).toList();
    private final UUID a = ids.get(0), b = ids.get(1), c = ids.get(2), d = ids.get(3);

    @Test
    void derangementIsAPermutationWithoutFixedPoint() {
        Random rnd = new Random(7);
        // One player has no derangement, so n starts at two.
        for (int n = 2; n <= 4; n++) {
            List<UUID> order = ids.subList(0, n);
            for (int run = 0; run < 200; run++) {
                Map<UUID, UUID> m = VoteRules.derangement(order, rnd);
                assertEquals(new HashSet<>(order), m.keySet());
                assertEquals(new HashSet<>(order), new HashSet<>(m.values()));
                m.forEach((k, v) -> assertNotEquals(k, v));
            }
        }
    }

    @Test
    void countsEveryPlayerAndOnlyVotesForPlayers() {
        UUID gone = new UUID(1, 1);
        // b and d appear with zero rather than being left out, and a's vote for gone adds no key
        // and no count.
        assertEquals(Map.of(a, 2, b, 0, c, 1, d, 0),
                VoteRules.counts(ids, Map.of(b, a, c, a, d, c, a, gone)));
    }

    @Test
    void verdict() {
        // a has most votes and wins, b has fewest and drinks
        Verdict v = VoteRules.verdict(ids, Map.of(b, a, c, a, d, c, a, d), 3);
        // The tallies are a 2, c 1, d 1 and b 0, and the 3 passed to verdict is the drink amount
        // that b gets.
        assertEquals(List.of(a), v.winners());
        assertEquals(Map.of(b, 3), v.drinks());
        // a tie at the top: both win; the one without votes drinks
        v = VoteRules.verdict(List.of(a, b, c), Map.of(a, b, c, a), 2);
        assertEquals(List.of(a, b), v.winners());
        assertEquals(Map.of(c, 2), v.drinks());
        // all equal (a circle, or no votes at all): nobody wins or drinks
        for (Map<UUID, UUID> votes : List.of(Map.of(a, b, b, c, c, a), Map.<UUID, UUID>of())) {
            v = VoteRules.verdict(List.of(a, b, c), votes, 2);
            assertTrue(v.winners().isEmpty() && v.drinks().isEmpty());
        }
    }
}
