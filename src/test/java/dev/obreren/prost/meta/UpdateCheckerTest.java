package dev.obreren.prost.meta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

class UpdateCheckerTest {

    @Test
    void aNewerReleaseIsToldToEachAdminOnce(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            UpdateChecker updates = new UpdateChecker(t.plugin);
            Bukkit.getPluginManager().registerEvents(updates, t.plugin);
            updates.answer(200, "[{\"tag_name\":\"v9.0\",\"prerelease\":true},{\"tag_name\":\"v1.2.0\"},"
                    + "{\"tag_name\":\"1.1.0\",\"draft\":true}]", "1.0.0");
            StandInPlayer admin = t.server.join("admin");
            StandInPlayer guest = t.server.join("guest");
            admin.setOp(true);
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(admin, null));
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(guest, null));
            Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(admin, null));
            assertEquals(1, admin.shown().stream().filter(l -> l.contains("Prost 1.2.0 is out")).count());
            assertFalse(guest.saw("is out"));
            assertTrue(t.server.log().stream().anyMatch(l -> l.contains("Prost 1.2.0 is available")));
        }
    }
}
