package dev.obreren.prost.ui;

/** Shared display formatting. */
public final class Fmt {
    private Fmt() {}

    /** Milliseconds rounded UP to whole seconds as an m:ss clock. */
    public static String clock(long ms) {
        // Rounds up: 1 ms shows 0:01, 61000 ms shows 1:01; negatives clamp to 0:00.
        long s = Math.max(0, (ms + 999) / 1000);
        return (s / 60) + ":" + String.format("%02d", s % 60);
    }
}
