/*
 * Unit checks of the reward and handout rules, run without a server. They cover which rewards a
 * team may pick, when a joker or a real-life handout applies, how a typed rule is cleaned, and how
 * the rest of the sips is shared at random. They also cover how a pending rule input is opened,
 * taken and closed. Each test calls static helpers of RewardRules and HandoutRules, or one
 * RuleInputs instance, directly.
 */
package dev.obreren.prost.reward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.game.Pace;
import dev.obreren.prost.game.Round;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RewardRulesTest {

    /**
     * Fixed UUIDs, so map contents and equality in the handout test do not depend on random ids.
     */
    private final UUID a = new UUID(0, 1), b = new UUID(0, 2), c = new UUID(0, 3);

    @Test
    void teamsCannotHandOutAndFallBackToAJoker() {
        // HANDOUT is removed and the order of the rest is kept; when nothing else is left, JOKER
        // is the fallback.
        assertEquals(List.of(Reward.RULE, Reward.JOKER), RewardRules.teamOptions(List.of(Reward.HANDOUT, Reward.RULE, Reward.JOKER)));
        assertEquals(List.of(Reward.JOKER), RewardRules.teamOptions(List.of(Reward.HANDOUT)));
        // 1 against 2 fits and 2 against 2 does not.
        assertTrue(RewardRules.jokerFits(1, 2));
        assertFalse(RewardRules.jokerFits(2, 2));
        assertTrue(RewardRules.realLifeHandout(1));
        assertFalse(RewardRules.realLifeHandout(2));
    }

    @Test
    void aTypedRuleLosesColourCodesIsCutToVisibleLengthAndCancelWordsDropIt() {
        List<String> cancel = List.of("cancel", "stop");
        // The codes &a and §L are stripped and the trailing space trimmed, leaving Hi.
        assertEquals("Hi", RewardRules.cleanRule("&aH§Li ", 60, cancel));
        // The limit counts visible characters after the codes go, so 'No swearing' cut to 5
        // becomes 'No sw'.
        assertEquals("No sw", RewardRules.cleanRule("&c&lNo swearing", 5, cancel));
        // A cancel word still matches with surrounding spaces and in another case, and the rule is
        // dropped as null.
        assertNull(RewardRules.cleanRule(" STOP ", 60, cancel));
        // A text that is empty once codes and spaces are gone also gives null.
        assertNull(RewardRules.cleanRule("&a &r", 60, cancel));
    }

    @Test
    void theRandomRestNeverExceedsAnyonesRoomAndLeavesTheRoomMapAlone() {
        // Total room is 3 and c has none, so c must never get a sip.
        Map<UUID, Integer> room = Map.of(a, 1, b, 2, c, 0);
        for (int seed = 0; seed < 50; seed++) {
            // Asking for 5 with only 3 room fills everyone exactly to their room, whatever the
            // seed.
            assertEquals(Map.of(a, 1, b, 2), HandoutRules.randomRest(5, room, new Random(seed)));
            Map<UUID, Integer> two = HandoutRules.randomRest(2, room, new Random(seed));
            // With 2 sips the shares add up to exactly 2, with a at most 1 and nothing for c.
            assertEquals(2, two.values().stream().mapToInt(x -> x).sum());
            assertTrue(two.getOrDefault(a, 0) <= 1 && !two.containsKey(c));
        }
        // randomRest must not write into the room map it was given.
        assertEquals(Map.of(a, 1, b, 2, c, 0), room);
    }

    @Test
    void aRuleInputIsTakenOnceAndUpToItsDeadline() {
        Round r = new Round("ABCD", a, Pace.NORMAL, 0);
        RuleInputs in = new RuleInputs();
        in.open(a, r, 1_000);
        // A take at the deadline itself still succeeds and removes the input, so the second take
        // is null even before the deadline.
        assertSame(r, in.take(a, 1_000).round());
        assertNull(in.take(a, 500));
        in.open(a, r, 1_000);
        // At 1_001, one past the deadline of 1_000, take gives null.
        assertNull(in.take(a, 1_001));
        assertNull(in.take(a, 500), "a lapsed input is used up");
        in.open(b, r, 1_000);
        // close drops an open input, so a later take finds none.
        in.close(b);
        assertNull(in.take(b, 0));
    }
}
