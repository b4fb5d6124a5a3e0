/*
 * Checks Resolution.resolve, which turns each player's Progress row into an Outcome for a
 * challenge kind. The Outcome holds the winners, the players who are rewarded, a map of sips owed
 * and, for teams, a success flag. Each call passes the kind, a flag, the sips, a target and the
 * rows in order. The expected lists follow that input order.
 */
package dev.obreren.prost.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.game.Resolution.Outcome;
import dev.obreren.prost.game.Resolution.Progress;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ResolutionTest {

    /**
     * The lists below are built from these ids in a fixed order, so the winner lists must come
     * back in that same order.
     */
    private final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();

    /**
     * Shorthand whose arguments run in the Progress constructor's order: id, progress, done,
     * broken, doneAt.
     */
    private static Progress p(UUID id, int progress, boolean done, boolean broken, long doneAt) {
        return new Progress(id, progress, done, broken, doneAt);
    }

    @Test
    void soloAndEachRewardEveryFinisher() {
        // EACH: a and c are done, so both win and are rewarded; b is not done and owes the 3 sips.
        Outcome o = Resolution.resolve(Kind.EACH, false, 3, 0,
                List.of(p(a, 5, true, false, 9), p(b, 2, false, false, 0), p(c, 5, true, false, 4)));
        assertEquals(List.of(a, c), o.winners());
        assertEquals(List.of(a, c), o.rewarded());
        assertEquals(Map.of(b, 3), o.drinks());
        // SOLO with a broken player: nobody is rewarded and a owes the 2 sips.
        Outcome none = Resolution.resolve(Kind.SOLO, true, 2, 0, List.of(p(a, 0, false, true, 0)));
        assertEquals(List.of(), none.rewarded());
        assertEquals(Map.of(a, 2), none.drinks());
    }

    @Test
    void teamWinsTogetherAndOnlyTheMvpIsRewarded() {
        // TEAM with target 10: 4 + 6 = 10 reaches it, so both win and nobody drinks, but only b,
        // the one marked done, is rewarded.
        Outcome made = Resolution.resolve(Kind.TEAM, false, 2, 10,
                List.of(p(a, 4, false, false, 0), p(b, 6, true, false, 1)));
        assertTrue(made.success());
        assertEquals(List.of(a, b), made.winners());
        assertEquals(List.of(b), made.rewarded());
        assertTrue(made.drinks().isEmpty());

        // Same rows with target 11: the sum of 10 falls one short, so there is no reward and every
        // member owes 2.
        Outcome missed = Resolution.resolve(Kind.TEAM, false, 2, 11,
                List.of(p(a, 4, false, false, 0), p(b, 6, true, false, 1)));
        assertFalse(missed.success());
        assertEquals(List.of(), missed.rewarded());
        assertEquals(Map.of(a, 2, b, 2), missed.drinks());

        // With the flag set and target 0, one broken member fails the team even though the other
        // is done; when both are done the team succeeds.
        Outcome slipped = Resolution.resolve(Kind.TEAM, true, 1, 0,
                List.of(p(a, 0, true, false, 0), p(b, 0, false, true, 0)));
        assertEquals(List.of(), slipped.winners());
        assertEquals(Map.of(a, 1, b, 1), slipped.drinks());
        assertTrue(Resolution.resolve(Kind.TEAM, true, 1, 0,
                List.of(p(a, 0, true, false, 0), p(b, 0, true, false, 0))).success());
    }

    @Test
    void raceGoesToTheFirstFinisherTiesToTheListOrder() {
        // RACE: b and c both finished at 20, before a at 50. The tie goes to b, who comes first in
        // the list. a and c owe 2 each, and nobody is rewarded.
        Outcome o = Resolution.resolve(Kind.RACE, false, 2, 0,
                List.of(p(a, 9, true, false, 50), p(b, 9, true, false, 20), p(c, 9, true, false, 20)));
        assertEquals(List.of(b), o.winners());
        assertEquals(List.of(), o.rewarded());
        assertEquals(Map.of(a, 2, c, 2), o.drinks());
        // A race with no finisher has no winner.
        assertEquals(List.of(), Resolution.resolve(Kind.RACE, false, 2, 0,
                List.of(p(a, 8, false, false, 0))).winners());
    }

    @Test
    void duelGoesToTheFinisherElseTheHigherProgress() {
        // DUEL: b is done, so b beats a even though a's progress is higher, 7 against 5.
        assertEquals(List.of(b), Resolution.resolve(Kind.DUEL, false, 2, 0,
                List.of(p(a, 7, false, false, 0), p(b, 5, true, false, 30))).winners());
        // Nobody is done, so the higher progress wins: b with 4 over a with 3. a owes 2.
        Outcome o = Resolution.resolve(Kind.DUEL, false, 2, 0,
                List.of(p(a, 3, false, false, 0), p(b, 4, false, false, 0)));
        assertEquals(List.of(b), o.winners());
        assertEquals(Map.of(a, 2), o.drinks());
        assertEquals(List.of(), o.rewarded());
        // b is broken, so a wins despite 1 < 4.
        assertEquals(List.of(a), Resolution.resolve(Kind.DUEL, false, 2, 0,
                List.of(p(a, 1, false, false, 0), p(b, 4, false, true, 0))).winners());
        // VOTE is not resolved here: the call throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Resolution.resolve(Kind.VOTE, false, 1, 0, List.of()));
    }
}
