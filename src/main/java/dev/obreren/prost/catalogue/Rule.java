/*
 * Stores a standing rule's per-language texts as an unmodifiable, order-keeping copy and picks one
 * by language through Texts.pick. custom files a single text under Texts.ANY.
 */
package dev.obreren.prost.catalogue;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A standing rule, with its text per language. */
public record Rule(Map<String, String> texts) {
    public Rule {
        texts = Collections.unmodifiableMap(new LinkedHashMap<>(texts));
    }

    public static Rule custom(String text) {
        return new Rule(Map.of(Texts.ANY, text));
    }

    public String text(String lang) {
        return Texts.pick(texts, lang);
    }
}
