/*
 * Checks the two ways a user's YAML file is brought up to date from the shipped one. appendMissing
 * adds the keys the user lacks, together with their comments. renewFormerDefaults replaces values
 * that still equal an earlier shipped default, recognised by their SHA-256 hashes.
 */
package dev.obreren.prost.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class YamlMergeTest {

    private static YamlConfiguration yaml(String text) throws Exception {
        YamlConfiguration y = new YamlConfiguration();
        y.loadFromString(text);
        return y;
    }

    /**
     * The comments above fresh and its inner key are expected to come along when fresh is added to
     * the user's file.
     */
    private static final String SHIPPED = "# the afk part\nafk:\n  minutes: 5\n# the new part\nfresh:\n  # inner\n  on: 'yes'\n"
            + "greeting: 'Hello new'\nfarewell: 'Bye new'\ncount: 3\n";

    @Test
    void missingLeavesComeWithTheirSectionsAndComments() throws Exception {
        // The user has afk as a plain number, so the shipped afk section cannot be merged under
        // it.
        YamlConfiguration user = yaml("afk: 9\ngreeting: 'Hello old'\n");
        assertTrue(YamlMerge.appendMissing(user, yaml(SHIPPED)));
        assertEquals(9, user.get("afk"), "a plain value blocks the shipped section below it");
        assertEquals("Hello old", user.getString("greeting"));
        String out = user.saveToString();
        assertTrue(out.contains("# the new part\nfresh:\n  # inner\n"), out);
        // The call reports true only when something was added, so a second run reports false.
        assertFalse(YamlMerge.appendMissing(user, yaml(SHIPPED)), "nothing left to add");
    }

    @Test
    void onlyUntouchedFormerDefaultsAreRenewed() throws Exception {
        YamlConfiguration user = yaml("greeting: 'Hello old'\nfarewell: 'Bye, edited'\ncount: 2\n");
        // Each key maps to the set of hashes of its former defaults. greeting still holds one, so
        // it is replaced and listed, and farewell was edited, so it is kept. count holds 2 and the
        // hash of "2" is in its set, yet it stays the number 2 and is not listed. missing exists
        // in neither file and is not listed.
        Set<String> old = Set.of(YamlMerge.sha256("Hello old"), YamlMerge.sha256("Bye old"), YamlMerge.sha256("2"));
        List<String> renewed = YamlMerge.renewFormerDefaults(user, yaml(SHIPPED),
                Map.of("greeting", old, "farewell", old, "count", old, "missing", old));
        assertEquals(List.of("greeting"), renewed);
        assertEquals("Hello new", user.getString("greeting"));
        assertEquals("Bye, edited", user.getString("farewell"));
        assertEquals(2, user.get("count"));
    }
}
