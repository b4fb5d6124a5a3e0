package dev.obreren.prost.game;

import java.util.Locale;

/** How a challenge is played, with its word and the fewest active players it needs. */
public enum Kind {
    SOLO("solo", 1),
    EACH("each", 2),
    TEAM("team", 2),
    RACE("race", 2),
    DUEL("duel", 2),
    REACTION("reaction", 2),
    LUCK("luck", 2),
    /** Three builders at least, as the vote game needs. */
    VOTE("vote", 3);

    /** Lower case: {@code kinds:} in challenges.yml, {@code kind.<key>} texts, admin force. */
    public final String key;
    public final int minPlayers;

    Kind(String key, int minPlayers) {
        this.key = key;
        this.minPlayers = minPlayers;
    }

    /** The kind this word names, ignoring case and surrounding spaces; {@code null} for anything else. */
    public static Kind of(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        for (Kind x : values()) if (x.key.equals(k)) return x;
        return null;
    }
}
