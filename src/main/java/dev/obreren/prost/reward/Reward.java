package dev.obreren.prost.reward;

import java.util.Locale;

/** What a team can win, each with the word that names it. */
public enum Reward {
    HANDOUT("handout"),
    RULE("rule"),
    JOKER("joker"),
    NEXT("next");

    /**
     * Compared against lower-cased input, so every key must itself be lower case.
     */
    final String key;

    Reward(String key) { this.key = key; }

    /** The reward this word names, ignoring case and surrounding spaces; {@code null} for anything else. */
    public static Reward of(String key) {
        // Locale.ROOT keeps lower-casing independent of the server locale. A null key becomes "",
        // which matches no reward.
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        for (Reward r : values()) if (r.key.equals(k)) return r;
        return null;
    }
}
