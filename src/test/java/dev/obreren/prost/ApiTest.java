/*
 * Checks Prost's public API from the outside. A listener registered under another loaded plugin
 * records every Prost event as a line, and the API is fetched from Bukkit's services manager. One
 * two-player round is then forced through a challenge, a roulette eat line and an end. The
 * asserted list fixes the exact order of events, and the stored stats must match the sips the
 * listener summed.
 */
package dev.obreren.prost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.api.ProstApi;
import dev.obreren.prost.api.RoundView;
import dev.obreren.prost.api.SipSource;
import dev.obreren.prost.api.event.ChallengeEndEvent;
import dev.obreren.prost.api.event.ChallengeStartEvent;
import dev.obreren.prost.api.event.RouletteHitEvent;
import dev.obreren.prost.api.event.RoundEndEvent;
import dev.obreren.prost.api.event.RoundStartEvent;
import dev.obreren.prost.api.event.SipsEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Another plug-in reads rounds and stats through ProstApi and hears Prost's events. */
class ApiTest {

    /** What the other plug-in heard, in order. */
    public static final class Heard implements Listener {
        /**
         * Event lines are kept in arrival order and compared whole, so any extra or reordered
         * event fails the test.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Sips per player, summed over every SipsEvent whatever its source.
         */
        final Map<UUID, Integer> sips = new HashMap<>();

        @EventHandler public void on(RoundStartEvent e) { events.add("round start " + e.round().code()); }
        @EventHandler public void on(ChallengeStartEvent e) { events.add("challenge start " + e.challenge().id()); }
        @EventHandler public void on(ChallengeEndEvent e) { events.add("challenge end " + e.resolved()); }
        @EventHandler public void on(SipsEvent e) {
            events.add("sips " + e.source());
            sips.merge(e.player(), e.sips(), Integer::sum);
        }
        @EventHandler public void on(RouletteHitEvent e) { events.add("roulette " + e.roundCode()); }
        @EventHandler public void on(RoundEndEvent e) { events.add("round end " + e.round().code()); }
    }

    @Test
    void otherPluginsReadRoundsAndStatsAndHearEvents(@TempDir File dir) throws Exception {
        new File(dir, "plugins/Prost").mkdirs();
        // A roulette chance of 1.0 for eat, so the eat line run later is expected to cause a
        // roulette hit.
        Files.writeString(new File(dir, "plugins/Prost/game.yml").toPath(), "roulette:\n  chances:\n    eat: 1.0\n");
        try (TestServer t = new TestServer(dir)) {
            Heard heard = new Heard();
            Bukkit.getPluginManager().registerEvents(heard, t.server.loadEssentials());
            ProstApi api = Bukkit.getServicesManager().load(ProstApi.class);
            t.round("alice", "bob");
            UUID alice = t.player("alice").getUniqueId();
            RoundView view = api.roundOf(alice).orElseThrow();
            String code = view.code();
            assertEquals(List.of(alice, t.player("bob").getUniqueId()), view.members());
            assertEquals(List.of(code), api.rounds().stream().map(RoundView::code).toList());
            // A player in no round yields an empty Optional, not an exception.
            assertTrue(api.roundOf(UUID.randomUUID()).isEmpty());

            t.run("console: /prost admin force " + code + " pumpkin_head each");
            assertEquals("pumpkin_head", api.roundOf(alice).orElseThrow().challenge().orElseThrow().id());
            // 130 seconds is 260 steps of ten ticks; the expected list has the challenge ended
            // before the roulette sips that follow.
            t.pass(130);
            t.run("eat alice BREAD");
            t.run("alice: /prost end");
            assertEquals(List.of("round start " + code, "challenge start pumpkin_head", "sips " + SipSource.CHALLENGE,
                    "sips " + SipSource.CHALLENGE, "challenge end true", "sips " + SipSource.ROULETTE, "roulette " + code,
                    "round end " + code), heard.events);
            assertTrue(api.rounds().isEmpty());
            // The sips drunk read through get() must equal everything the listener heard for
            // alice, from both sources.
            assertEquals(heard.sips.get(alice), api.stats(alice).get().orElseThrow().sipsDrunk());
        }
    }
}
