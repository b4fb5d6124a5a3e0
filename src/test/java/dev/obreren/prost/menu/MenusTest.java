package dev.obreren.prost.menu;

import static dev.obreren.prost.TestServer.sees;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.game.Pace;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.storage.StatsField;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** The menus players open with /prost, /prost status and /prost stats, and their clicks. */
class MenusTest {

    @TempDir
    File dir;
    private TestServer t;

    @BeforeEach
    void boot() {
        t = new TestServer(dir);
    }

    @AfterEach
    void stop() {
        t.close();
    }

    /** The lore of a slot of the player's open menu, as plain lines. */
    private static List<String> lore(StandInPlayer p, int slot) {
        // Reads the item at this slot of the top inventory and turns each lore component into
        // plain text.
        return p.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().lore().stream()
                .map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    @Test
    void mainMenuOpensARoundJoinsOneAndShowsStats() {
        StandInPlayer alice = t.server.join("alice"), bob = t.server.join("bob");
        // In the main menu, slot 13 joins and slot 11 starts a round. That opens the pace menu,
        // where slot 15 is Party and leads on to the limit menu.
        alice.command("/prost");
        sees(alice, "[menu] » Prost");
        alice.click(13, false);
        sees(alice, "There is no round to join.");
        alice.click(11, false);
        sees(alice, "[menu] » Pick the pace");
        sees(alice, "[slot 15] Party");
        alice.click(15, false);
        Round r = t.plugin.rounds().of(alice.getUniqueId());
        assertEquals(Pace.PARTY, r.pace);
        sees(alice, "[menu] » Your limit");

        bob.command("/prost");
        // The join slot's lore shows the round code, the host and the count against the maximum,
        // 1/8.
        assertEquals(List.of(r.code + " - alice (1/8)"), lore(bob, 13));
        bob.click(13, false);
        sees(bob, "[menu] » Join a round");
        // In the join menu, slot 13 joins the one round listed.
        bob.click(13, false);
        assertEquals(r, t.plugin.rounds().of(bob.getUniqueId()));
        bob.command("/prost");
        // Once bob is in a round, slot 11 names it and opens the round menu.
        sees(bob, "[slot 11] Your round " + r.code);
        bob.click(11, false);
        sees(bob, "[menu] » Round " + r.code);
        bob.command("/prost");
        bob.click(15, false);
        // The stats menu appears only after a wait, so it is checked with await rather than
        // straight away.
        t.await(() -> bob.saw("[menu] » Stats"));
        sees(bob, "[slot 13] bob");
    }

    @Test
    void statusShowsTheRoundAndOnlyTheHostGetsItsButtons() {
        Round r = t.round("alice", "bob", "carl");
        StandInPlayer alice = t.player("alice"), bob = t.player("bob");
        // bob is not the host: the host buttons at 38 and 41 are missing, and clicking alice
        // offers no removal. Slot 32 pauses bob himself.
        bob.command("/prost status");
        sees(bob, "[slot 10] ★ alice");
        sees(bob, "[slot 28] No challenge running");
        sees(bob, "[slot 30] House rules");
        sees(bob, "[slot 34] Leave the round");
        assertFalse(bob.saw("[slot 38]") || bob.saw("[slot 41]"));
        bob.click(10, false);
        assertFalse(bob.saw("Remove the player?"));
        bob.click(32, false);
        assertTrue(r.member(bob.getUniqueId()).selfPaused);

        t.run("console: /prost admin force " + r.code + " lumberjack race");
        alice.command("/prost status");
        sees(alice, "[slot 28] Lumberjack");
        assertEquals("Chop 10 logs - blocks you placed yourselves do not count.", lore(alice, 28).get(0));
        // Slot 11 is bob, shown as paused with the limit of 20; the host sees "Click to remove".
        assertEquals(List.of("Drank: 0", "Limit: 20, jokers: 0", "paused", "Click to remove"), lore(alice, 11));
        sees(alice, "[slot 41] End the round");
        // Host buttons: 39 pauses the round and 40 sets the pace, here to PARTY. Slot 12 is carl,
        // and 12 again in the confirmation removes him.
        alice.click(39, false);
        assertTrue(r.paused);
        alice.click(40, false);
        assertEquals(Pace.PARTY, r.pace);
        alice.click(12, false);
        sees(alice, "[menu] » Remove the player?");
        alice.click(12, false);
        sees(t.player("carl"), "You were removed from the round.");
        alice.command("/prost status");
        // Slot 41 asks to confirm, and 12 ends the round for everyone left. carl, already removed,
        // is in no round.
        alice.click(41, false);
        sees(alice, "[menu] » End the round?");
        alice.click(12, false);
        sees(bob, "The round is over");
        t.player("carl").command("/prost status");
        sees(t.player("carl"), "You are in no round.");
    }

    @Test
    void statsShowOwnNumbersAndTheThreeBoards() {
        StandInPlayer alice = t.server.join("alice"), bob = t.server.join("bob");
        t.server.join("carl");
        var s = t.plugin.stats();
        // Stats are added directly. The boards sit at slot 29 for sips drunk, 31 for sips given
        // and 33 for wins; carl has no row.
        s.add(alice.getUniqueId(), "alice", StatsField.DRUNK, 4);
        s.add(bob.getUniqueId(), "bob", StatsField.DRUNK, 7);
        s.add(bob.getUniqueId(), "bob", StatsField.GIVEN, 3);
        s.add(alice.getUniqueId(), "alice", StatsField.WON, 2);
        alice.command("/prost stats");
        t.await(() -> alice.saw("[menu] » Stats"));
        sees(alice, "[slot 13] alice");
        assertEquals("Drank: 4, water: 0", lore(alice, 13).get(0));
        assertEquals("Won: 2, lost: 0", lore(alice, 13).get(2));
        assertEquals(List.of("1. bob 7", "2. alice 4"), lore(alice, 29));
        assertEquals("1. bob 3", lore(alice, 31).get(0));
        assertEquals("1. alice 2", lore(alice, 33).get(0));

        alice.clearShown();
        // BOB finds bob, so the name lookup ignores case.
        alice.command("/prost stats BOB");
        t.await(() -> alice.saw("[menu] » Stats"));
        sees(alice, "[slot 13] bob");
        assertEquals("Handed out: 3", lore(alice, 13).get(1));
        alice.clearShown();
        alice.command("/prost stats carl");
        t.await(() -> alice.saw("[menu] » Stats"));
        assertEquals(List.of("Has not played yet"), lore(alice, 13));
        // An unknown name gives a message instead of a menu.
        alice.command("/prost stats nobody");
        sees(alice, "No such player known here.");
    }
}
