package dev.obreren.prost.reward;

import java.util.List;

/** The pure decisions behind a reward screen. */
public final class RewardRules {

    /**
     * Matches a § or & followed by one formatting character, in either case, so both raw and
     * ampersand codes are stripped.
     */
    private static final String COLOUR_CODES = "[§&][0-9a-fk-orA-FK-OR]";

    private RewardRules() {}

    /** The rewards a team can pick from: handout is dropped, and an empty list falls back to a Joker. */
    public static List<Reward> teamOptions(List<Reward> listed) {
        var group = listed.stream().filter(r -> r != Reward.HANDOUT).toList();
        return group.isEmpty() ? List.of(Reward.JOKER) : group;
    }

    /** Room for one more Joker under the cap. */
    static boolean jokerFits(int held, int max) {
        return held < max;
    }

    /** True when the team has at most one member, so there is nobody to hand sips to. */
    static boolean realLifeHandout(int members) {
        // Zero members also counts as a real-life handout.
        return members <= 1;
    }

    /** The typed rule without colour codes, trimmed and cut to {@code max}; {@code null} when empty or a cancel word. */
    static String cleanRule(String typed, int max, List<String> cancelWords) {
        // Codes are removed before trimming and cutting, so max counts visible characters: "&aHi "
        // becomes "Hi".
        String s = typed.replaceAll(COLOUR_CODES, "").trim();
        if (s.isEmpty() || cancelWords.stream().anyMatch(s::equalsIgnoreCase)) return null;
        return s.length() > max ? s.substring(0, max) : s;
    }
}
