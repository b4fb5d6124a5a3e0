/*
 * Builds the table of translated subcommand names from per-language lists and checks how clashes
 * and bad entries are handled, with warnings going to the given consumer instead of stopping the
 * build.
 */
package dev.obreren.prost.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SubcommandsTest {

    @Test
    void namesClaimedFirstWinAndBadOnesAreSkipped() {
        // A LinkedHashMap keeps de ahead of nl, and that order matters: de claims "los" for start
        // first, so nl's "los" for join is the entry that gets skipped.
        Map<String, Map<String, List<String>>> files = new LinkedHashMap<>();
        files.put("de", Map.of("start", List.of(" Los ", "join", "zwei worte", "los"), "fly", List.of("fliegen")));
        files.put("nl", Map.of("join", List.of("los", "meedoen"), "start", List.of("los")));
        List<String> warnings = new ArrayList<>();
        Subcommands s = Subcommands.of(files, warnings::add);

        // The warnings are sorted before comparison because Map.of gives no fixed order for the
        // keys inside each language.
        assertEquals(List.of("lang/de.yml commands.fly: there is no such subcommand",
                "lang/de.yml commands.start: 'zwei worte' is not a single word - skipped",
                "lang/de.yml: 'join' already means join - skipped as a name for start",
                "lang/nl.yml: 'los' already means start - skipped as a name for join"),
                warnings.stream().sorted().toList());
        // Lookup trims and ignores case, and an unknown word comes back trimmed and lower-cased
        // instead of null.
        assertEquals("start", s.canonical(" LOS"));
        assertEquals("join", s.canonical("meedoen"));
        assertEquals("what", s.canonical(" What "));
        // The canonical name comes first. nl's "los" for start is kept because it already means
        // start, while de has no usable name of its own for join.
        assertEquals(List.of("start", "los"), s.namesOf("start", "nl"));
        assertEquals(List.of("join"), s.namesOf("join", "de"));
        List<String> player = s.visible("de", false);
        assertEquals(List.of(false, false, true),
                List.of(player.contains("reload"), player.contains("reward"), s.visible("de", true).contains("reload")));
    }
}
