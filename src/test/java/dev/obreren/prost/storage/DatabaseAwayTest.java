/*
 * Makes stats.db a directory so the store cannot open it, then plays a round of alice and bob in
 * which alice leaves. The directory is deleted before bob ends the round. After a flush both
 * players must have one round recorded.
 */
package dev.obreren.prost.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A round plays while the stats database cannot be opened; its numbers are written once it can. */
class DatabaseAwayTest {

    @Test
    void theGameRunsOnAndWritesOnceTheDatabaseIsBack(@TempDir File dir) throws Exception {
        File db = new File(dir, "plugins/Prost/stats.db");
        // A directory at the database path stops the file from being opened.
        assertTrue(db.mkdirs());
        try (TestServer t = new TestServer(dir)) {
            assertTrue(t.server.log().stream().anyMatch(l -> l.contains("the stats database could not be opened")));
            t.round("alice", "bob");
            t.run("alice: /prost leave");
            assertTrue(t.player("bob").saw("alice left the round."));
            // With the directory gone, the next write can create the real database.
            assertTrue(db.delete());
            t.run("bob: /prost end");
            // Waits for the queued writes before fetching.
            t.plugin.stats().flush().get();
            for (String name : new String[] {"alice", "bob"})
                assertEquals(1, t.plugin.stats().fetch(t.player(name).getUniqueId()).get().orElseThrow().rounds(), name);
        }
    }
}
