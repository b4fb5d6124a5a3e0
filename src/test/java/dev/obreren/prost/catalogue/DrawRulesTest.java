/*
 * Tests DrawRules as pure functions, fed hand-built challenge definitions, condition flags and
 * seeded Random instances. It checks whether a card is feasible in the current world, which kinds
 * a card allows for a player count, how draws skip used or infeasible cards and reset the pool,
 * how kind and card weights steer a draw, and who plays next. Seeds are looped so that results
 * meant to hold for any roll are checked many times.
 */
package dev.obreren.prost.catalogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.game.Kind;
import dev.obreren.prost.reward.Reward;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DrawRulesTest {

    /** Day, clear, both dimensions open, nobody anywhere special. */
    private static final DrawRules.Conditions OPEN = c("netherOpen endOpen");

    /** Conditions from the names of the flags that hold. */
    private static DrawRules.Conditions c(String on) {
        // Flags are looked up by exact name and unknown words are ignored, so a typo leaves a flag
        // false; c("") sets none.
        Set<String> f = Set.of(on.split(" "));
        // The booleans go in the order the Conditions constructor takes them.
        return new DrawRules.Conditions(f.contains("netherOpen"), f.contains("endOpen"), f.contains("night"),
                f.contains("rain"), f.contains("thunder"), f.contains("inNether"), f.contains("inEnd"), f.contains("full"));
    }

    private static ChallengeDef def(String id, String tracker, String mode, String value, List<String> targets,
                                    List<Kind> kinds, Set<Need> needs, int minPlayers, int weight) {
        // Only the arguments the tests vary are parameters; every other field gets the same fixed
        // value.
        return new ChallengeDef(id, Map.of("en", id), Map.of("en", id), tracker, "", "", mode, value, targets, 1, 60, 1, 1,
                kinds, List.of(Reward.JOKER), needs, List.of(), minPlayers, weight);
    }

    private static ChallengeDef def(String id, Set<Need> needs, Kind... kinds) {
        return def(id, "mine", "", "", List.of(), List.of(kinds), needs, 1, 1);
    }

    /**
     * The mode doubles as the id, and the card is playable only as a reaction.
     */
    private static ChallengeDef reaction(String mode, String... targets) {
        return def(mode, "reaction", mode, "", List.of(targets), List.of(Kind.REACTION), Set.of(), 1, 1);
    }

    @Test
    void feasibleInTheWorldAsItIs() {
        assertTrue(DrawRules.feasible(def("plain", Set.of(), Kind.SOLO), c("")));
        ChallengeDef wetNight = def("wet", EnumSet.of(Need.NIGHT, Need.RAIN), Kind.SOLO);
        // Of the two needs only night holds, so the card is refused.
        assertFalse(DrawRules.feasible(wetNight, c("netherOpen night")), "every need must hold");
        assertTrue(DrawRules.feasible(wetNight, c("night rain")));
        assertFalse(DrawRules.feasible(def("day", EnumSet.of(Need.DAY), Kind.SOLO), c("night")));
        assertFalse(DrawRules.feasible(def("storm", EnumSet.of(Need.THUNDER), Kind.SOLO), c("rain")));
        assertFalse(DrawRules.feasible(def("end", EnumSet.of(Need.END), Kind.SOLO), c("netherOpen")));
        ChallengeDef toNether = def("go", "reach", "dimension", "nether", List.of(), List.of(Kind.RACE), EnumSet.of(Need.NETHER), 1, 1);
        assertTrue(DrawRules.feasible(toNether, OPEN));
        // The Nether need fails once a player is already in the Nether, but a player in the End
        // does not block it.
        assertFalse(DrawRules.feasible(toNether, c("netherOpen endOpen inNether")), "someone is there already");
        assertTrue(DrawRules.feasible(toNether, c("netherOpen endOpen inEnd")));

        assertFalse(DrawRules.feasible(reaction("water"), c("inNether")));
        assertFalse(DrawRules.feasible(reaction("eat"), c("full")));
        assertTrue(DrawRules.feasible(reaction("eat"), c("inNether")));
        ChallengeDef hold = reaction("hold", "DIRT", "netherrack");
        assertTrue(DrawRules.feasible(hold, c("inNether")));
        // Holding DIRT or netherrack is refused once someone is in the End, even with someone also
        // in the Nether.
        assertFalse(DrawRules.feasible(hold, c("inNether inEnd")), "nothing to hold from the End's ground");
        assertTrue(DrawRules.feasible(hold, c("full")));
        // A tag that resolves to nothing is refused with someone in the End, yet accepted when no
        // flag is set.
        assertFalse(DrawRules.feasible(reaction("hold", "#nothing"), c("inEnd")), "an unknown tag is not holdable");
        assertTrue(DrawRules.feasible(reaction("hold", "#nothing"), c("")));
    }

    @Test
    void kindsFitTheNumberOfPlayers() {
        ChallengeDef d = def("all", "mine", "", "", List.of(), List.of(Kind.VOTE, Kind.EACH, Kind.SOLO, Kind.DUEL), Set.of(), 2, 1);
        // The card needs two players, so a single player gets no kind at all.
        assertEquals(List.of(), DrawRules.kinds(d, 1), "below the card's min-players");
        // At two players VOTE drops out and the rest keep the card's listed order; at three
        // players VOTE returns.
        assertEquals(List.of(Kind.EACH, Kind.SOLO, Kind.DUEL), DrawRules.kinds(d, 2));
        assertEquals(List.of(Kind.VOTE, Kind.EACH, Kind.SOLO, Kind.DUEL), DrawRules.kinds(d, 3));
        assertEquals(List.of(Kind.SOLO), DrawRules.kinds(def("x", Set.of(), Kind.EACH, Kind.SOLO), 1), "alone, only solo");
        assertEquals(List.of(), DrawRules.kinds(def("x", Set.of(), Kind.EACH), 1));
    }

    @Test
    void drawSkipsUsedAndInfeasibleCardsAndStartsOverWhenAllAreUsed() {
        ChallengeDef a = def("a", Set.of(), Kind.EACH), b = def("b", Set.of(), Kind.EACH), rain = def("r", EnumSet.of(Need.RAIN), Kind.EACH);
        List<ChallengeDef> all = List.of(a, b, rain);
        Map<Kind, Integer> w = Map.of(Kind.EACH, 1);
        // Under OPEN there is no rain, so the rain card is infeasible and a is used, which leaves
        // b for every seed with no pool reset; with both a and b used, the draw starts over.
        for (int seed = 0; seed < 20; seed++) {
            DrawRules.Draw d = DrawRules.draw(all, Set.of("a"), 2, OPEN, w, new Random(seed));
            assertEquals(new DrawRules.Draw(new DrawRules.Choice(b, Kind.EACH), false), d);
            assertTrue(DrawRules.draw(all, Set.of("a", "b"), 2, OPEN, w, new Random(seed)).poolReset());
        }
        // When no card is feasible the draw returns null instead of a choice.
        assertNull(DrawRules.draw(List.of(rain), Set.of(), 2, OPEN, w, new Random(1)));
    }

    @Test
    void kindWeightsPickTheKindThenCardWeightsTheCard() {
        ChallengeDef solo = def("s", Set.of(), Kind.SOLO), each = def("e", Set.of(), Kind.EACH);
        ChallengeDef heavy = def("h", "mine", "", "", List.of(), List.of(Kind.EACH), Set.of(), 1, 0);
        Random rnd = new Random(3);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            DrawRules.Choice c = DrawRules.draw(List.of(solo, each, heavy), Set.of(), 2, OPEN,
                    Map.of(Kind.SOLO, 0, Kind.EACH, 5, Kind.RACE, -3), rnd).choice();
            assertEquals(Kind.EACH, c.kind(), "a zero weight is never drawn while another kind weighs");
            seen.add(c.def().id());
        }
        assertEquals(Set.of("e", "h"), seen, "a card weight below 1 counts as 1");
        seen.clear();
        for (int i = 0; i < 200; i++)
            seen.add(DrawRules.draw(List.of(solo, each), Set.of(), 2, OPEN, Map.of(), rnd).choice().def().id());
        assertEquals(Set.of("s", "e"), seen, "no weights at all: even odds");
    }

    @Test
    void cardsAreDistinctAndLeaveUsedAlone() {
        ChallengeDef a = def("a", Set.of(), Kind.SOLO, Kind.EACH), b = def("b", Set.of(), Kind.EACH), c = def("c", Set.of(), Kind.EACH);
        Set<String> used = new HashSet<>(Set.of("c"));
        // Three cards are asked for but c is used, so only a and b come back, each once even
        // though a allows two kinds, and the used set is not changed.
        List<DrawRules.Choice> cards = DrawRules.cards(List.of(a, b, c), used, 2, OPEN, Map.of(Kind.EACH, 1, Kind.SOLO, 1), new Random(5), 3);
        assertEquals(Set.of("a", "b"), Set.of(cards.get(0).def().id(), cards.get(1).def().id()));
        assertEquals(2, cards.size());
        assertEquals(Set.of("c"), used);
    }

    @Test
    void fewestPlayFirst() {
        UUID x = new UUID(0, 1), y = new UUID(0, 2), z = new UUID(0, 3);
        // z has no entry and counts as 0, so it is always the fewest; fewestTwo then adds y with 1
        // and leaves x with 2.
        Map<UUID, Integer> counts = Map.of(x, 2, y, 1);
        for (int seed = 0; seed < 10; seed++) {
            assertEquals(z, DrawRules.fewest(counts, List.of(x, y, z), new Random(seed)), "missing counts as 0");
            assertEquals(Set.of(y, z), Set.copyOf(DrawRules.fewestTwo(counts, List.of(x, y, z), new Random(seed))));
        }
        // With a single candidate, fewestTwo returns just that one.
        assertEquals(List.of(x), DrawRules.fewestTwo(counts, List.of(x), new Random(1)));
    }
}
