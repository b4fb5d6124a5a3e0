/*
 * Checks the Hooks answers against providers registered through the ProstApi service. With no
 * providers, nobody is AFK, a bot or in an excluded area, there is no language provider and the
 * Nether is open. Registered providers replace those defaults. unregisterAll removes only the
 * given owner's providers, and disabling a plugin drops its providers as well.
 */
package dev.obreren.prost.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.api.ProstApi;

import java.io.File;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class HooksTest {

    @Test
    void providersReplaceDefaultsUntilTheirOwnerGoes(@TempDir File dir) {
        StandInServer server = StandInServer.start(dir);
        try {
            // Two more plugins are loaded only to own providers: a owns AFK, bot and area, b owns
            // the dimension gate and language.
            Hooks h = server.load(ProstPlugin.class).hooks();
            Plugin a = server.loadPlaceholderApi();
            Plugin b = server.loadEssentials();
            Player p = server.join("alice");
            Location spawn = p.getLocation();
            ProstApi api = Bukkit.getServicesManager().load(ProstApi.class);

            // No providers yet, so each check gives its default.
            assertFalse(h.afk(p) || h.bot(p) || h.excluded(spawn) || h.hasLanguageProvider());
            assertTrue(h.open(World.Environment.NETHER));
            api.registerAfkProvider(a, x -> true);
            api.registerBotFilter(a, x -> true);
            api.registerAreaFilter(a, at -> true);
            // b's gate answers false, which closes the Nether.
            api.registerDimensionGate(b, env -> false);
            api.registerLanguageProvider(b, x -> Optional.of("de"));
            assertTrue(h.afk(p) && h.bot(p) && h.excluded(spawn) && h.hasLanguageProvider());
            assertFalse(h.open(World.Environment.NETHER));
            assertEquals(Optional.of("de"), h.language(p));

            // a's three providers go, but b's gate still closes the Nether.
            api.unregisterAll(a);
            assertFalse(h.afk(p) || h.bot(p) || h.excluded(spawn));
            assertFalse(h.open(World.Environment.NETHER), "another owner's gate stays");

            // Disabling b drops its gate and its language provider without any unregister call.
            server.disable(b);
            assertTrue(h.open(World.Environment.NETHER));
            assertFalse(h.hasLanguageProvider());
            assertEquals(Optional.empty(), h.language(p));
        } finally {
            server.stop();
        }
    }
}
