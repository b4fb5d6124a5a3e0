package dev.obreren.prost.game;

import java.util.Locale;

/** How fast a round deals its challenges; the windows live in game.yml {@code pace.<key>}. */
public enum Pace {
    CHILL("chill"),
    NORMAL("normal"),
    PARTY("party");

    public final String key;

    Pace(String key) {
        this.key = key;
    }

    /** The pace this word names, ignoring case and surrounding spaces; {@code null} for anything else. */
    public static Pace of(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        for (Pace p : values()) if (p.key.equals(k)) return p;
        return null;
    }
}
