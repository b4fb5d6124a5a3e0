/*
 * Tests the luck cards. The first test plays the wheel end to end: bob closes the menu without
 * picking and reopens it with /prost play. After the reveal and the timeout he drinks 3 for having
 * no pick. The second test runs each card directly on a LuckTracker, with a Random that returns
 * queued draws in turn and then 0. It has both players click fixed slots and compares the verdict
 * with the expected sips, winners and forced prize.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.game.Kind;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.reward.Reward;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class LuckTrackerTest {

    @Test
    void theWheelRevealsAndWhoPicksNothingDrinks(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            t.run("console: /prost admin force " + r.code + " wheel_of_fortune luck");
            StandInPlayer bob = t.player("bob");
            assertTrue(bob.saw("[menu] » Spin the wheel"));
            // Alice picks the centre slot, while bob closes the menu without choosing.
            t.run("click alice 13");
            t.run("close bob");
            bob.clearShown();
            bob.command("/prost play");
            assertTrue(bob.saw("[menu] » Spin the wheel"));
            // After 2.5 seconds the wheel is revealed; 30 more seconds end the card with bob still
            // unpicked.
            t.pass(2.5);
            assertTrue(t.player("alice").saw("The wheel:"));
            t.pass(30);
            assertEquals(3, t.drunk(r, "bob"));
            assertTrue(bob.saw("no pick"));
        }
    }

    /** The draws in the order the game takes them: card, shared draw, each player's own, prize. */
    private record Case(String card, List<Integer> draws, int aliceSlot, int bobSlot,
                        Map<String, Integer> drinks, List<String> winners, Reward prize) {}

    @Test
    void eachModeJudgesThePicks(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            Round r = t.round("alice", "bob");
            List<Player> ps = List.of(t.player("alice"), t.player("bob"));
            UUID a = ps.get(0).getUniqueId();
            // Slots follow MenuSlots: 12 and 14 are the choices of a two-option menu. For example,
            // high_or_low with draws 6 and 6 ends with no drinks and no winners.
            for (Case c : List.of(
                    new Case("wheel_of_fortune", List.of(0, 0, 4, 2, 1), 13, 13, Map.of("bob", 2), List.of("alice"), Reward.JOKER),
                    new Case("coin_flip", List.of(0, 1, 0), 12, 14, Map.of("alice", 2), List.of("bob"), null),
                    new Case("three_chests", List.of(0, 0, 1, 0, 0), 13, 13, Map.of("bob", 3), List.of("alice"), null),
                    new Case("roll_the_dice", List.of(0, 0, 5, 1, 0), 13, 13, Map.of("bob", 2), List.of("alice"), null),
                    new Case("high_or_low", List.of(6, 9, 0), 12, 14, Map.of("bob", 2), List.of("alice"), null),
                    new Case("high_or_low", List.of(6, 6, 0), 12, 14, Map.of(), List.of(), null),
                    new Case("loaded_box", List.of(0, 1, 0), 12, 14, Map.of("bob", 3), List.of("alice"), null))) {
                // A fresh queue per case; once it is drained, every draw is 0.
                Deque<Integer> q = new ArrayDeque<>(c.draws());
                t.plugin.random(new Random() {
                    @Override
                    public int nextInt(int bound) { return q.isEmpty() ? 0 : q.poll(); }
                });
                ChallengeDef def = t.plugin.challenges().stream().filter(d -> d.id().equals(c.card())).findFirst().orElseThrow();
                // The tracker is built and started without the director, and its verdict is read
                // straight after both clicks.
                LuckTracker g = new LuckTracker(new TrackContext(t.plugin, r, def, Kind.LUCK));
                g.start(ps);
                t.player("alice").click(c.aliceSlot(), false);
                t.player("bob").click(c.bobSlot(), false);
                Verdict v = g.verdict();
                g.stop();
                // Only the wheel case forces a prize, a joker for alice.
                Map<UUID, Reward> forced = c.prize() == null ? Map.of() : Map.of(a, c.prize());
                // Equality covers sips per player, the winner list and the forced rewards
                // together.
                assertEquals(new Verdict(ids(t, c.drinks()), c.winners().stream().map(n -> t.player(n).getUniqueId()).toList(),
                        forced), v, c.card());
            }
        }
    }

    /**
     * Turns names into player ids to match the verdict's keys.
     */
    private static Map<UUID, Integer> ids(TestServer t, Map<String, Integer> byName) {
        Map<UUID, Integer> out = new java.util.HashMap<>();
        byName.forEach((n, s) -> out.put(t.player(n).getUniqueId(), s));
        return out;
    }
}
