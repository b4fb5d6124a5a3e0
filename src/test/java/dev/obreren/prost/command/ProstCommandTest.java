/*
 * Checks each player's language choice, the translated subcommand names, the /drinks alias and tab
 * completion, with each test running its own TestServer inside try-with-resources. The language
 * test opens two servers on the same directory in turn, so what the first one saved, such as
 * alice's pick of de, is what the second one reads. Replies are matched by substring, so a
 * translated line only has to contain the expected words.
 */
package dev.obreren.prost.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.api.ProstApi;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The player's language, translated names, the alias, tab completion. */
class ProstCommandTest {

    @TempDir
    File dir;

    /**
     * Clearing before the command makes the check see only this command's replies; on failure the
     * message lists every line shown.
     */
    private static void says(StandInPlayer p, String line, String text) {
        p.clearShown();
        p.command(line);
        assertTrue(p.saw(text), p.shown()::toString);
    }

    @Test
    void languageFromPickLocaleProviderAndDefault() throws Exception {
        try (TestServer t = new TestServer(dir)) {
            StandInPlayer alice = t.server.join("alice");
            says(alice, "/prost language", "Your language: en. Available: de, en, auto");
            says(alice, "/prost sprache DE", "Sprache: de");
            // Once alice has picked de, even the error for an unknown code comes in German.
            says(alice, "/prost language xx", "Die Sprache xx gibt es nicht");
            says(alice, "/drinks starten", "ist offen");
            // A client locale of de_de gives German without any pick.
            says(t.server.join("bob", "de_de"), "/prost language", "Deine Sprache: de");

            // Once another plugin registers a language provider through the ProstApi service, the
            // player's own pick is refused; here the provider always answers en.
            Plugin other = t.server.loadEssentials();
            ProstApi api = Bukkit.getServicesManager().load(ProstApi.class);
            api.registerLanguageProvider(other, p -> Optional.of("en"));
            says(alice, "/prost language de", "Your language is set by the server.");
        }
        // A new server on the same folder no longer has the provider from the first one, so
        // alice's stored de applies again.
        try (TestServer t = new TestServer(dir)) {
            StandInPlayer alice = t.server.join("alice");
            t.server.settle();
            says(alice, "/prost language", "Deine Sprache: de");
            File config = new File(dir, "plugins/Prost/config.yml");
            // After the default is changed to de and reloaded, de applies to a client with fr_fr,
            // which is not among the available languages. Meanwhile alice's switch to auto brings
            // her back to en.
            Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("default: en", "default: de"));
            t.run("console: /prost reload");
            says(t.server.join("carol", "fr_fr"), "/prost language", "Deine Sprache: de");
            says(alice, "/prost language auto", "Language: en");
        }
    }

    /**
     * An English client sees English names only, and a German one sees each German name right
     * after its English one. admin and reward stay hidden from non-ops, and admin appears once
     * alice is op. Argument completion offers pace words; the round code and the host's name for
     * join; the other members, not alice herself, for kick; language codes through the /drinks
     * alias; and both round and runde for pause.
     */
    @Test
    void tabCompletion() {
        try (TestServer t = new TestServer(dir)) {
            t.round("alice", "bob");
            StandInPlayer alice = t.player("alice");
            StandInPlayer hans = t.server.join("hans", "de_de");
            String code = t.plugin.rounds().of(alice.getUniqueId()).code;
            assertEquals(List.of("start", "status", "stats"), t.server.tabComplete(alice, "prost st"));
            assertEquals(List.of("start", "starten", "status", "stand", "stats", "statistik"), t.server.tabComplete(hans, "prost st"));
            assertTrue(!t.server.tabComplete(alice, "prost ").contains("admin") && !t.server.tabComplete(alice, "prost ").contains("reward"));
            alice.setOp(true);
            assertEquals(List.of("admin"), t.server.tabComplete(alice, "prost ad"));
            assertEquals(List.of("debug"), t.server.tabComplete(alice, "prost admin d"));
            assertEquals(List.of("chill", "normal", "party"), t.server.tabComplete(hans, "prost starten "));
            assertEquals(List.of(code, "alice"), t.server.tabComplete(hans, "prost join "));
            assertEquals(List.of("bob"), t.server.tabComplete(alice, "prost kick "));
            assertEquals(List.of("de", "en", "auto"), t.server.tabComplete(alice, "drinks language "));
            assertEquals(List.of("round", "runde"), t.server.tabComplete(hans, "prost pause r"));
            // Nothing is offered once start already has its pace argument.
            assertEquals(List.of(), t.server.tabComplete(alice, "prost start normal "));
        }
    }
}
