/*
 * Maps a raw settings tree, such as a parsed YAML map, onto typed game settings. `parse` walks
 * fixed key paths through the helpers `sub`, `num`, `bool`, `window` and `weights`. Each helper
 * returns its fallback when a value is absent, of the wrong type or out of range, and none of them
 * reports anything. `DEFAULTS` is `parse` applied to an empty map, so it holds each default.
 * `clampLimit` relies on the `limitMin <= limitMax` order that `parse` enforces.
 */
package dev.obreren.prost.config;

import dev.obreren.prost.game.Kind;
import dev.obreren.prost.game.Pace;
import dev.obreren.prost.roulette.RouletteRules;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game settings mapped onto a typed record, with the defaults in one place. Every value is read defensively: a missing or invalid value falls back to
 * its default.
 */
public record GameConfig(
        int maxPlayers,
        int warmupSeconds,
        Map<Pace, int[]> pace,
        Map<Kind, Integer> kindWeights,
        int rewardSeconds,
        int jokerMax,
        int jokerOfferSeconds,
        int limitDefault,
        int limitMin,
        int limitMax,
        RouletteRules.Settings roulette,
        int rulesMaxActive,
        int rulesReminderMinutes,
        int customRuleMaxLength,
        int offlineGraceMinutes,
        Games games) {

    /** Timings and switches of the individual round games. */
    public record Games(int freezeGraceSeconds, int potatoPassSeconds, int luckRevealSeconds, int voteViewSeconds,
                        int voteVoteSeconds, boolean voteTeleport) {
    }

    /**
     * Being a long, this makes each `num(...) * MINUTE_MS` product use long arithmetic, e.g. 30
     * minutes gives 1_800_000 ms.
     */
    private static final long MINUTE_MS = 60_000L;

    /** Every setting at its default. */
    public static final GameConfig DEFAULTS = parse(Map.of());

    /**
     * A null map is treated like an empty one, so every setting takes its default.
     */
    public static GameConfig parse(Map<?, ?> y) {
        Map<?, ?> root = y == null ? Map.of() : y;

        Map<Pace, int[]> pace = new EnumMap<>(Pace.class);
        // Each pace reads a two-element list on its own: for chill, [600, 900] is kept, while [0,
        // 900] or [900, 600] falls back to 720..1080.
        pace.put(Pace.CHILL, window(sub(root, "pace").get("chill"), 720, 1080));
        pace.put(Pace.NORMAL, window(sub(root, "pace").get("normal"), 480, 720));
        pace.put(Pace.PARTY, window(sub(root, "pace").get("party"), 240, 420));

        Map<Kind, Integer> kw = new EnumMap<>(Kind.class);
        Map<?, ?> kws = sub(root, "kind-weights");
        // Each kind falls back separately. Zero passes `num`, so a kind can be switched off with
        // weight 0.
        kw.put(Kind.TEAM, num(kws.get("team"), 20));
        kw.put(Kind.EACH, num(kws.get("each"), 25));
        kw.put(Kind.RACE, num(kws.get("race"), 15));
        kw.put(Kind.DUEL, num(kws.get("duel"), 10));
        kw.put(Kind.SOLO, num(kws.get("solo"), 15));
        kw.put(Kind.REACTION, num(kws.get("reaction"), 7));
        kw.put(Kind.LUCK, num(kws.get("luck"), 3));
        kw.put(Kind.VOTE, num(kws.get("vote"), 5));

        Map<?, ?> limit = sub(root, "limit");
        int min = num(limit.get("min"), 5);
        int max = num(limit.get("max"), 40);
        // `num` already turns negatives into defaults, so `min` can only be 0 here. Min 10, max
        // 30, default 50 gives a default of 30. Min 0 resets the bounds to 5 and 40 before the
        // default is clamped.
        if (min < 1 || min > max) {
            // invalid range - both bounds go back to their defaults
            min = 5;
            max = 40;
        }
        int def = Math.max(min, Math.min(max, num(limit.get("default"), 20)));

        Map<?, ?> r = sub(root, "roulette");
        // Start from the default chances and overlay every valid configured one.
        Map<String, Double> chances = new HashMap<>(Map.ofEntries(
                Map.entry("block", 0.003), Map.entry("craft", 0.01), Map.entry("kill", 0.02),
                Map.entry("eat", 0.02), Map.entry("fish", 0.02), Map.entry("breed", 0.02),
                Map.entry("trade", 0.02), Map.entry("enchant", 0.02),
                Map.entry("advancement", 0.10), Map.entry("death", 0.10), Map.entry("sleep", 0.10),
                Map.entry("boss", 0.25)));
        // Only numbers from 0 to 1 replace a chance. A key outside the default set is added under
        // its string form. `block: 2` is ignored, so block keeps 0.003.
        for (Map.Entry<?, ?> e : sub(r, "chances").entrySet()) {
            if (e.getValue() instanceof Number n && n.doubleValue() >= 0 && n.doubleValue() <= 1) {
                chances.put(String.valueOf(e.getKey()), n.doubleValue());
            }
        }
        RouletteRules.Settings roulette = new RouletteRules.Settings(
                Map.copyOf(chances),
                num(r.get("max-hits"), 3),
                num(r.get("window-minutes"), 30) * MINUTE_MS,
                num(r.get("min-gap-minutes"), 4) * MINUTE_MS,
                weights(r.get("weights")));

        Map<?, ?> joker = sub(root, "joker");
        Map<?, ?> rules = sub(root, "rules");
        // The arguments follow the record's component order; `def, min, max` fill `limitDefault`,
        // `limitMin` and `limitMax`.
        return new GameConfig(
                num(root.get("max-players"), 8),
                num(root.get("warmup-seconds"), 120),
                pace,
                kw,
                num(root.get("reward-seconds"), 60),
                num(joker.get("max"), 2),
                num(joker.get("offer-seconds"), 10),
                def, min, max,
                roulette,
                num(rules.get("max-active"), 5),
                num(rules.get("reminder-minutes"), 10),
                num(rules.get("custom-max-length"), 60),
                num(root.get("offline-grace-minutes"), 10),
                games(root));
    }

    /**
     * Reads the top-level `reaction`, `potato`, `luck` and `vote` sections.
     */
    private static Games games(Map<?, ?> root) {
        Map<?, ?> vote = sub(root, "vote");
        return new Games(num(sub(root, "reaction").get("freeze-grace-seconds"), 2),
                num(sub(root, "potato").get("pass-seconds"), 3),
                num(sub(root, "luck").get("reveal-seconds"), 2),
                num(vote.get("view-seconds"), 15),
                num(vote.get("vote-seconds"), 20),
                bool(vote.get("teleport"), true));
    }

    /** Clamps a wanted limit into the configured bounds. */
    public int clampLimit(int wanted) {
        // With bounds 5..40, a wanted 100 gives 40 and a wanted 0 gives 5.
        return Math.max(limitMin, Math.min(limitMax, wanted));
    }

    private static Map<?, ?> sub(Map<?, ?> m, String key) {
        return m.get(key) instanceof Map<?, ?> s ? s : Map.of();
    }

    /**
     * `intValue` truncates fractions, so 2.7 reads as 2. A quoted "5" is a String, not a Number,
     * and keeps the fallback.
     */
    private static int num(Object v, int fallback) {
        // negative values fall back to the default
        return v instanceof Number n && n.intValue() >= 0 ? n.intValue() : fallback;
    }

    /** Only a real boolean counts; anything else keeps the fallback. */
    private static boolean bool(Object v, boolean fallback) {
        return v instanceof Boolean b ? b : fallback;
    }

    /** `[min, max]` with 0 < min <= max, otherwise the fallback range. */
    private static int[] window(Object v, int min, int max) {
        // More or fewer than two elements, or a non-numeric one, yields the fallback range.
        if (v instanceof List<?> l && l.size() == 2
                && l.get(0) instanceof Number a && l.get(1) instanceof Number b
                && a.intValue() > 0 && a.intValue() <= b.intValue()) {
            return new int[]{a.intValue(), b.intValue()};
        }
        return new int[]{min, max};
    }

    /** Non-negative weights with a positive sum, otherwise the default weights. */
    private static int[] weights(Object v) {
        // A list like [0, 0] sums to zero and gets the default. A list like [50, 50] is kept with
        // two entries, so the number of weights is not fixed at four.
        if (v instanceof List<?> l && !l.isEmpty()
                && l.stream().allMatch(x -> x instanceof Number n && n.intValue() >= 0)
                && l.stream().mapToInt(x -> ((Number) x).intValue()).sum() > 0) {
            return l.stream().mapToInt(x -> ((Number) x).intValue()).toArray();
        }
        return new int[]{40, 30, 20, 10};
    }
}
