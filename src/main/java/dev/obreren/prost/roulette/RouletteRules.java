package dev.obreren.prost.roulette;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Random;

/** The roulette's pure rules: the chance per event, the rate guard and the sips from the weights. */
public final class RouletteRules {

    private RouletteRules() {
    }

    /**
     * {@code game.yml} {@code roulette}: chance per event name (0..1), at most {@code maxHits} in
     * {@code windowMs}, hits at least {@code minGapMs} apart; {@code weights[i]} weighs i + 1 sips.
     */
    public record Settings(Map<String, Double> chances, int maxHits, long windowMs, long minGapMs, int[] weights) {
    }

    /**
     * One roll: {@code rolled} is -1 when the guard stopped it before any roll; {@code sips} is 0
     * for a miss.
     */
    public record Roll(double chance, double rolled, boolean limited, int sips) {
    }

    /** Rolls for one event of a member who was hit at {@code hits} (times in ms). */
    public static Roll roll(Settings s, String event, Collection<Long> hits, long now, Random rnd) {
        double chance = s.chances().getOrDefault(event, 0.0);
        if (limited(s, hits, now)) return new Roll(chance, -1, true, 0);
        double rolled = rnd.nextDouble();
        return new Roll(chance, rolled, false, rolled < chance ? sips(s.weights(), rnd) : 0);
    }

    /** Max hits reached within the window, or the last hit closer than the gap. */
    static boolean limited(Settings s, Collection<Long> hits, long now) {
        return hits.stream().filter(h -> now - h < s.windowMs()).count() >= s.maxHits()
                || hits.stream().anyMatch(h -> now - h < s.minGapMs());
    }

    /** 1 + the index the weighted draw lands on. */
    static int sips(int[] weights, Random rnd) {
        int pick = rnd.nextInt(Arrays.stream(weights).sum());
        int i = 0;
        while (pick >= weights[i]) pick -= weights[i++];
        return i + 1;
    }
}
