/*
 * Checks the update check and the metrics buckets. UpdateChecker is given a canned release list
 * and the running version; it tells each op once on join, never a non-op, and writes one log line.
 * ProstMetrics.bucketOf sorts rounds into brackets by their average size.
 */
package dev.obreren.prost.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The update check and the metrics. */
class MetaTest {

    @Test
    void aNewerReleaseIsToldToEachAdminOnce(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            UpdateChecker updates = new UpdateChecker(t.plugin);
            Bukkit.getPluginManager().registerEvents(updates, t.plugin);
            // A status of 200, three releases and the running version 1.0.0. The prerelease v9.0
            // and the draft 1.1.0 are passed over, so v1.2.0 is the newest and is shown as 1.2.0.
            updates.answer(200, "[{\"tag_name\":\"v9.0\",\"prerelease\":true},{\"tag_name\":\"v1.2.0\"},"
                    + "{\"tag_name\":\"1.1.0\",\"draft\":true}]", "1.0.0");
            StandInPlayer admin = t.server.join("admin");
            StandInPlayer guest = t.server.join("guest");
            admin.setOp(true);
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(admin, null));
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(guest, null));
            // The admin joins twice but is told only once.
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(admin, null));
            assertEquals(1, admin.shown().stream().filter(l -> l.contains("Prost 1.2.0 is out")).count());
            assertFalse(guest.saw("is out"));
            assertTrue(t.server.log().stream().anyMatch(l -> l.contains("Prost 1.2.0 is available")));
        }
    }

    @Test
    void theMetricsBracketRoundsByTheirAverageSize() {
        assertEquals("no round", ProstMetrics.bucketOf(List.of()));
        // (1 + 1) / 2 = 1 gives "1"; (1 + 2 + 4) / 3 ≈ 2.33 gives "2-3"; 4 gives "4-5"; (6 + 7) /
        // 2 = 6.5 gives "6+".
        assertEquals("1", ProstMetrics.bucketOf(List.of(1, 1)));
        assertEquals("2-3", ProstMetrics.bucketOf(List.of(1, 2, 4)));
        assertEquals("4-5", ProstMetrics.bucketOf(List.of(4)));
        assertEquals("6+", ProstMetrics.bucketOf(List.of(6, 7)));
    }
}
