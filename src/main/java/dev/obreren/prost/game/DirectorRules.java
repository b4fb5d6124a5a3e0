package dev.obreren.prost.game;

import java.util.Random;

/** The director's timing, free of the server: night, the next draw, the rule reminder. */
public final class DirectorRules {

    private static final long DAY_TICKS = 24_000;
    /** Night runs from tick 13000 (dusk) to 23000 (dawn). */
    private static final long NIGHT_FROM = 13_000, NIGHT_TO = 23_000;
    private static final long MINUTE_MS = 60_000;

    private DirectorRules() {
    }

    public static boolean isNight(long worldTime) {
        long t = Math.floorMod(worldTime, DAY_TICKS);
        return t >= NIGHT_FROM && t < NIGHT_TO;
    }

    /** A moment inside the pace window {@code [min, max]} seconds from now, both ends included. */
    public static long nextDraw(long now, int[] window, Random rnd) {
        return now + (window[0] + rnd.nextInt(window[1] - window[0] + 1)) * 1000L;
    }

    /** Whether the rules are due again; 0 minutes means never. */
    public static boolean reminderDue(long last, long now, int minutes) {
        return minutes > 0 && now - last >= minutes * MINUTE_MS;
    }
}
