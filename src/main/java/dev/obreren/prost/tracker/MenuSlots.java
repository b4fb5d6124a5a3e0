package dev.obreren.prost.tracker;

/** Slots in the middle row of a 27-slot menu, spread like the choice menu's. */
final class MenuSlots {

    /** Buttons that fit in the row. */
    static final int MAX = 9;
    private static final int SPACED_MAX = 4;

    private MenuSlots() {}

    /** Few buttons with gaps around the centre, many side by side. */
    static int of(int index, int count) {
        return count <= SPACED_MAX ? 13 - (count - 1) + 2 * index : 9 + (MAX - count) / 2 + index;
    }
}
