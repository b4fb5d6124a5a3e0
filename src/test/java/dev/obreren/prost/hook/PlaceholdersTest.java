/*
 * Checks the %prost_…% placeholders through PlaceholderAPI, and placeholders inside Prost's own
 * texts. An en.yml override with %prost_round% in it is written before the server starts. The
 * parse-messages switch in config.yml decides whether that placeholder is filled in. After Prost
 * is disabled, its placeholders are no longer answered.
 */
package dev.obreren.prost.hook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.ProstPlugin;

import java.io.File;
import java.nio.file.Files;

import me.clip.placeholderapi.PlaceholderAPI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** The prost placeholders, and placeholders inside Prost's own texts. */
class PlaceholdersTest {

    @Test
    void placeholdersAnswerAndFillProstsTexts(@TempDir File dir) throws Exception {
        // Written before the server starts, so Prost reads this text as the language.current
        // message.
        File lang = new File(dir, "plugins/Prost/lang/en.yml");
        lang.getParentFile().mkdirs();
        Files.writeString(lang.toPath(), "language:\n  current: '[%prost_round%] Your language: <language>'\n");
        StandInServer server = StandInServer.start(dir);
        try {
            server.loadPlaceholderApi();
            ProstPlugin prost = server.load(ProstPlugin.class);
            StandInPlayer alice = server.join("alice");
            StandInPlayer bob = server.join("bob");
            alice.command("/prost start");
            String code = prost.rounds().of(alice.getUniqueId()).code;
            server.tick();
            // alice's round: its code, 1 player, 0 sips. An unknown prost placeholder is left as
            // written.
            assertEquals(code + " 1 0 %prost_nothing%", PlaceholderAPI.setPlaceholders(alice,
                    "%prost_round% %prost_players% %prost_drunk% %prost_nothing%"));
            // bob is in no round, so his round placeholder is empty.
            assertEquals("", PlaceholderAPI.setPlaceholders(bob, "%prost_round%"));

            alice.command("/prost language");
            assertTrue(alice.saw("[" + code + "] Your language: en"), alice.shown()::toString);
            File config = new File(dir, "plugins/Prost/config.yml");
            // Turns parse-messages off by editing the config text, then reloads. The placeholder
            // stays literal, while <language> is still filled in.
            Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("parse-messages: true", "parse-messages: false"));
            server.run("console: /prost reload");
            alice.command("/prost language");
            assertTrue(alice.saw("[%prost_round%] Your language: en"), alice.shown()::toString);

            server.disable(prost);
            // With Prost disabled, the placeholder is left untouched.
            assertEquals("%prost_round%", PlaceholderAPI.setPlaceholders(alice, "%prost_round%"));
        } finally {
            server.stop();
        }
    }
}
