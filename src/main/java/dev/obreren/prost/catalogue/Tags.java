package dev.obreren.prost.catalogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Named groups of targets, written {@code #name} in {@code challenges.yml}. */
public final class Tags {

    private static final Map<String, List<String>> TAGS = Map.of(
            "helmets", List.of("LEATHER_HELMET", "CHAINMAIL_HELMET", "IRON_HELMET", "GOLDEN_HELMET",
                    "DIAMOND_HELMET", "NETHERITE_HELMET", "TURTLE_HELMET"));

    private Tags() {
    }

    /** The targets as upper-case names, every {@code #tag} expanded; null when a tag is unknown. */
    public static List<String> resolveAll(List<String> targets) {
        List<String> out = new ArrayList<>();
        for (String t : targets) {
            String n = t.trim();
            if (!n.startsWith("#")) {
                out.add(n.toUpperCase(Locale.ROOT));
                continue;
            }
            List<String> names = TAGS.get(n.substring(1).toLowerCase(Locale.ROOT));
            if (names == null) {
                return null;
            }
            out.addAll(names);
        }
        return out;
    }
}
