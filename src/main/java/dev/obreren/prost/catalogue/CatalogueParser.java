/*
 * Turns the raw YAML map of challenges.yml into ChallengeDef records, one per top-level key. parse
 * records a problem message instead of a definition for any entry whose value is not a map or
 * whose fields fail to read, and it carries on with the rest. entry reads the fields through small
 * helpers that supply defaults for absent keys.
 */
package dev.obreren.prost.catalogue;

import dev.obreren.prost.game.Kind;
import dev.obreren.prost.reward.Reward;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads {@code challenges.yml} into challenge definitions.
 *
 * <p>Unknown keys are ignored.
 */
final class CatalogueParser {

    /**
     * The valid definitions and the problems of the invalid entries.
     */
    record Parsed(List<ChallengeDef> defs, List<String> problems) {
    }

    private CatalogueParser() {
    }

    /**
     * @return the valid definitions and the problems found
     */
    static Parsed parse(Map<?, ?> root) {
        List<ChallengeDef> defs     = new ArrayList<>();
        List<String> problems       = new ArrayList<>();
        if (root == null) {
            return new Parsed(defs, problems);
        }
        for (Map.Entry<?, ?> e : root.entrySet()) {
            var id = String.valueOf(e.getKey());
            if (!(e.getValue() instanceof Map<?, ?> m)) {
                problems.add(id + ": not a section");
                continue;
            }
            // Only IllegalArgumentException becomes a problem. The helpers below throw it for each
            // field they reject, and the first such field ends the entry.
            try {
                defs.add(entry(id, m));
            } catch (IllegalArgumentException ex) {
                problems.add(id + ": " + ex.getMessage());
            }
        }
        return new Parsed(defs, problems);
    }

    static ChallengeDef entry(String id, Map<?, ?> m) {
        // name and text are required sections; if either is missing, the entry is rejected with
        // 'missing section'.
        Map<String, String> names      = languages(section(m, "name"));
        Map<String, String> texts      = languages(section(m, "text"));
        // sips defaults to -1 and is read first so that give can default to it. sips 3 without
        // give yields 3 and 3; with neither key, both are -1.
        var sips                = number(m, "sips", -1);
        var kinds        = new ArrayList<Kind>();
        // One unknown kind, reward or need rejects the whole entry rather than just dropping that
        // value.
        for (var k : strings(m, "kinds")) {
            var kind = Kind.of(k);
            if (kind == null) {
                throw new IllegalArgumentException("unknown kind " + k);
            }
            kinds.add(kind);
        }
        var rewards = new ArrayList<Reward>();
        for (var r : strings(m, "rewards")) {
            var reward = Reward.of(r);
            if (reward == null) {
                throw new IllegalArgumentException("unknown reward " + r);
            }
            rewards.add(reward);
        }
        Set<Need> needs = EnumSet.noneOf(Need.class);
        for (var n : strings(m, "needs")) {
            var need = Need.of(n);
            if (need == null) {
                throw new IllegalArgumentException("unknown need " + n);
            }
            needs.add(need);
        }
        // Absent text fields become empty strings; amount, min-players and weight default to 1,
        // and seconds to -1.
        return new ChallengeDef(id, names, texts,
                text(m, "tracker"), text(m, "stat"), text(m, "source"),
                text(m, "mode"), text(m, "value"), strings(m, "targets"),
                number(m, "amount", 1), number(m, "seconds", -1),
                sips, number(m, "give", sips), List.copyOf(kinds), List.copyOf(rewards),
                Set.copyOf(needs), strings(m, "also-avoid"), number(m, "min-players", 1), number(m, "weight", 1));
    }

    private static Map<?, ?> section(Map<?, ?> m, String key) {
        var v = m.get(key);
        if (v instanceof Map<?, ?> s) {
            return s;
        }
        throw new IllegalArgumentException("missing section " + key);
    }

    /**
     * Language codes are lower-cased, blank texts are left out.
     */
    private static Map<String, String> languages(Map<?, ?> section) {
        Map<String, String> out = new LinkedHashMap<>();
        // For example, {EN: Hi, de: ' '} gives {en: Hi}: blank and null texts are dropped, and
        // insertion order is kept.
        section.forEach((k, v) -> {
            if (v != null && !String.valueOf(v).isBlank()) {
                out.put(String.valueOf(k).toLowerCase(Locale.ROOT), String.valueOf(v));
            }
        });
        return out;
    }

    private static String text(Map<?, ?> m, String key) {
        var v = m.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static int number(Map<?, ?> m, String key, int fallback) {
        var v = m.get(key);
        if (v == null) {
            return fallback;
        }
        // A YAML number is truncated to int, so 2.7 gives 2. A string is trimmed and parsed, so '
        // 4 ' gives 4, while 'four' rejects the entry and names the key.
        if (v instanceof Number n) {
            return n.intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " is not a number: " + v);
        }
    }

    /**
     * Accepts a single value as well as a list.
     */
    private static List<String> strings(Map<?, ?> m, String key) {
        var v = m.get(key);
        if (v == null) {
            return List.of();
        }
        if (v instanceof List<?> l) {
            // Each element goes through String.valueOf, so numbers become text and a null element
            // becomes the string null.
            return l.stream().map(String::valueOf).toList();
        }
        return List.of(String.valueOf(v));
    }
}
