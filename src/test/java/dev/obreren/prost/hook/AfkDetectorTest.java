/*
 * Drives AfkDetector with a settable clock in milliseconds and a settable minutes threshold. A
 * player becomes AFK once idle time reaches minutes × 60 000 ms. Moving, chatting and commands
 * reset the idle time, and 0 minutes turns detection off.
 */
package dev.obreren.prost.hook;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import java.io.File;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Prost's own AFK detection. */
class AfkDetectorTest {

    private long now;
    private int minutes = 2;

    @Test
    void idleMinutesMakeAfkActivityResetsAndZeroMeansNever(@TempDir File dir) {
        try (TestServer t = new TestServer(dir)) {
            AfkDetector afk = new AfkDetector(() -> minutes, () -> now);
            Bukkit.getPluginManager().registerEvents(afk, t.plugin);
            StandInPlayer alice = t.server.join("alice");
            // 119 999 ms is one below 2 × 60 000, so not yet AFK; one more millisecond reaches the
            // limit exactly and is AFK.
            now += 119_999;
            assertFalse(afk.isAfk(alice));
            now += 1;
            assertTrue(afk.isAfk(alice));
            t.run("move alice 3 65 3");
            assertFalse(afk.isAfk(alice));
            // Chat also resets the clock; a further 120 000 ms makes alice AFK again.
            alice.chat("back");
            now += 120_000;
            assertTrue(afk.isAfk(alice));
            alice.command("/prost status");
            assertFalse(afk.isAfk(alice));
            now += 120_000;
            // Though alice has been idle 120 000 ms, a threshold of 0 means never AFK.
            minutes = 0;
            assertFalse(afk.isAfk(alice));
        }
    }
}
