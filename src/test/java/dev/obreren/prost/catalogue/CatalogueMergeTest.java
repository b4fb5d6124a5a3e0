/*
 * Tests the catalogue merge. A fresh install marks the current version. After an older marker,
 * ensure appends only the shipped entries whose ids the admin's file lacks, under a header naming
 * the version, and then updates the marker. A file it cannot extend without changing its meaning
 * stays untouched, and the reason is logged.
 */
package dev.obreren.prost.catalogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatalogueMergeTest {

    @Test
    void appendsOnlyWhatIsNewAndLeavesTroubleAlone(@TempDir File dir) throws Exception {
        try (TestServer t = new TestServer(dir)) {
            Path file = dir.toPath().resolve("plugins/Prost/" + CatalogueMerge.FILE);
            Path marker = dir.toPath().resolve("plugins/Prost/" + CatalogueMerge.MARKER);
            // Right after a fresh install the file holds exactly the shipped entries, one per
            // line, so this counts them.
            long shipped = Files.readAllLines(file).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).count();
            assertEquals("1.0.0", Files.readString(marker).trim(), "a fresh install is marked current");

            Files.writeString(file, "Pumpkin_Head: {tracker: wear}");
            Files.writeString(marker, "0.9.0");
            // The admin's Pumpkin_Head matches the shipped pumpkin_head regardless of case, so
            // every shipped entry but that one is appended.
            assertEquals(shipped - 1, CatalogueMerge.ensure(t.plugin));
            String merged = Files.readString(file);
            assertTrue(merged.startsWith("Pumpkin_Head: {tracker: wear}\n\n# added by Prost 1.0.0\n"), merged);
            assertFalse(merged.contains("pumpkin_head:"), "an id the admin holds in any case is not added");
            assertEquals("1.0.0", Files.readString(marker).trim());
            assertEquals(0, CatalogueMerge.ensure(t.plugin));

            // Three files ensure must refuse: a keep-chomped block scalar at the end, whose kept
            // trailing lines appended text would change; a list at the top level; and a marker
            // holding no version. Each case leaves file and marker exactly as written and logs its
            // reason.
            for (String[] c : new String[][] {{"note: |+\n  kept\n\n", "0.9.0", "your entry 'note' would change"},
                    {"- a\n- b\n", "0.9.0", "the top level is not a map"}, {"a: {}\n", "soon", "holds no version ('soon')"}}) {
                Files.writeString(file, c[0]);
                Files.writeString(marker, c[1]);
                assertEquals(0, CatalogueMerge.ensure(t.plugin));
                assertEquals(c[0], Files.readString(file));
                assertEquals(c[1], Files.readString(marker));
                assertTrue(t.server.log().stream().anyMatch(l -> l.contains(c[2])), c[2]);
            }
        }
    }
}
