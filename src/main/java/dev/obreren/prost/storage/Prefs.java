package dev.obreren.prost.storage;

/**
 * A player's stored settings: the language pick (null = automatic) and whether the first-round
 * notice was shown.
 */
public record Prefs(String language, boolean noticed) {

    /** No row, or a failed read. */
    public static final Prefs NONE = new Prefs(null, false);
}
