/*
 * Checks where MenuSlots places count options: slots maps each index through MenuSlots.of. One
 * option sits at centre slot 13, two at 12 and 14, and four at 10 to 16 in steps of 2. Five
 * options fill 11 to 15, and MenuSlots.MAX, nine options, fills the whole middle row from 9 to 17.
 */
package dev.obreren.prost.tracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class MenuSlotsTest {

    private static List<Integer> slots(int count) {
        return IntStream.range(0, count).map(i -> MenuSlots.of(i, count)).boxed().toList();
    }

    @Test
    void fewAreSpacedAroundTheCentreManyFillTheMiddleRow() {
        assertEquals(List.of(13), slots(1));
        assertEquals(List.of(12, 14), slots(2));
        assertEquals(List.of(10, 12, 14, 16), slots(4));
        assertEquals(List.of(11, 12, 13, 14, 15), slots(5));
        assertEquals(List.of(9, 10, 11, 12, 13, 14, 15, 16, 17), slots(MenuSlots.MAX));
    }
}
