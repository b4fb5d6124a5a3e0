package dev.obreren.prost.catalogue;

import java.util.Map;

/** One multilingual text, and the chain of fallbacks we follow to find a readable one. */
public final class Texts {

    /** The language key that means "this text always applies" - one sentence for a custom that
     *  makes no sense localized. */
    public static final String ANY = "*";
    private static final String ENGLISH = "en";

    /** The language you get when the player's language has no translation. */
    private static volatile String serverDefault = ENGLISH;

    private Texts() {}

    /** Set the server-wide fallback language. */
    public static void serverDefault(String code) {
        // Volatile so a change made on one thread is seen by readers on others; the code is stored
        // without checking it exists.
        serverDefault = code;
    }

    /** Pick the best text for {@code lang}: the player's language, else the server-wide default,
     *  else English, else whatever exists. */
    public static String pick(Map<String, String> texts, String lang) {
        // Order is the fallback chain; when lang equals the default, the same key is just looked
        // up twice.
        for (String code : new String[] {lang, serverDefault, ENGLISH}) {
            String v = texts.get(code);
            if (v != null) return v;
        }
        // Last resort is the first value in the map's own iteration order; an empty map gives an
        // empty string.
        return texts.isEmpty() ? "" : texts.values().iterator().next();
    }
}
