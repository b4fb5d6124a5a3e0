package dev.obreren.prost.catalogue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads rules from a list of {@code {lang: text}} maps. Anything that is not in that
 * shape is skipped, so a broken input yields fewer rules rather than an error.
 */
public final class RulesFile {
    private RulesFile() {}

    public static List<Rule> parse(Object root) {
        List<Rule> out = new ArrayList<>();
        if (!(root instanceof List<?> list)) return out;
        for (Object o : list) {
            if (!(o instanceof Map<?, ?> m)) continue;
            Map<String, String> texts = new LinkedHashMap<>();
            // Keys are lower-cased. Null and blank values are dropped, and non-string values
            // become text, so 5 becomes "5". Keys that differ only in case collapse to one, and
            // the later one wins.
            m.forEach((k, v) -> { if (v != null && !String.valueOf(v).isBlank()) texts.put(String.valueOf(k).toLowerCase(Locale.ROOT), String.valueOf(v)); });
            // A map with no usable text yields no rule rather than an empty one.
            if (!texts.isEmpty()) out.add(new Rule(texts));
        }
        return out;
    }
}
