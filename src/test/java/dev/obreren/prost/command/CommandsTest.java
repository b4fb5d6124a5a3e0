/*
 * Drives the prost commands end to end: each test gets a fresh TestServer, where players type
 * commands and click menu slots or chat buttons, and the console issues admin lines. Each test
 * then checks three things together: the chat lines a player saw, the fields of the Round and
 * Member objects, and, where saving matters, the text of rounds.yml. t.round builds a round that
 * already holds the named players, with the first one as host. t.pass moves the server forward, so
 * timed steps such as challenge starts and handout deadlines happen inside the test.
 */
package dev.obreren.prost.command;

import static dev.obreren.prost.TestServer.sees;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;
import dev.obreren.prost.catalogue.Catalogue;
import dev.obreren.prost.drink.SipLedger;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Pace;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.reward.Reward;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInConsole;
import standin.StandInPlayer;

/** The player and admin commands, typed and clicked as players and the console do. */
class CommandsTest {

    /**
     * JUnit gives every test method its own empty directory, so saved rounds, stats and configs
     * never carry over from one test to the next.
     */
    @TempDir
    File dir;
    private TestServer t;

    /**
     * Runs before every test, so each one starts from a server built on an empty folder.
     */
    @BeforeEach
    void boot() {
        t = new TestServer(dir);
    }

    /**
     * Runs even after a failed assertion, so no server is left open when the next test starts.
     */
    @AfterEach
    void stop() {
        t.close();
    }

    /**
     * Looks up a player who has already joined, such as those added by t.round; new players come
     * from t.server.join.
     */
    private StandInPlayer p(String name) {
        return t.player(name);
    }

    /**
     * Resolves the player's Member record in the given round by UUID; the tests read limit, water,
     * selfPaused and tally from it.
     */
    private Member member(Round r, String name) {
        return r.member(p(name).getUniqueId());
    }

    /**
     * Reads the file afresh on every call, so each assertion sees what the plugin had saved at
     * that moment.
     */
    private String roundsFile() throws Exception {
        return Files.readString(new File(t.plugin.getDataFolder(), "rounds.yml").toPath());
    }

    /**
     * A pace word after start picks the pace, and the host gets the limit menu at once. Slot 16
     * raises the shown limit from 20 to 25, five clicks on slot 10 bring it to 5, and slot 22
     * turns water on; both values then appear in rounds.yml. A second start from a member is
     * refused, and so is an unknown pace word, which also creates no round.
     */
    @Test
    void startOpensARoundWithAPaceThenTheLimitAndWaterMenu() throws Exception {
        StandInPlayer alice = t.server.join("alice"), bob = t.server.join("bob");
        alice.command("/prost start party");
        Round r = t.plugin.rounds().of(alice.getUniqueId());
        assertEquals(Pace.PARTY, r.pace);
        sees(alice, "Round " + r.code + " is open (Party)");
        sees(alice, "[menu] » Your limit");
        sees(alice, "[slot 13] Limit: 20 sips per hour");
        alice.click(16, false);
        // Redraws the menu so the new slot 13 text appears among the lines alice saw.
        alice.showMenu();
        sees(alice, "[slot 13] Limit: 25 sips per hour");
        for (int i = 0; i < 5; i++) alice.click(10, false);
        assertEquals(5, member(r, "alice").limit);
        alice.click(22, false);
        alice.close();
        assertTrue(member(r, "alice").water);
        // Both settings are expected on disk right after the menu closes, with no further step.
        assertTrue(roundsFile().contains("limit: 5") && roundsFile().contains("water: true"));
        alice.command("/prost start");
        sees(alice, "You are in round " + r.code + " already.");
        bob.command("/prost start fast");
        sees(bob, "Pace: chill, normal or party.");
        assertNull(t.plugin.rounds().of(bob.getUniqueId()));
    }

    /**
     * An invitation needs a round, an online target, and no pending invite for that player.
     * Declining clears the invite, and accepting through the [Join] button adds bob and opens his
     * limit menu. Joining also works by the host's name in any letter case or by the round code in
     * lower case. The test ends with all four players in one round.
     */
    @Test
    void inviteJoinAndDecline() {
        StandInPlayer alice = t.server.join("alice"), bob = t.server.join("bob");
        StandInPlayer carl = t.server.join("carl"), dave = t.server.join("dave");
        alice.command("/prost invite bob");
        sees(alice, "You are in no round.");
        alice.command("/prost start");
        Round r = t.plugin.rounds().of(alice.getUniqueId());
        alice.command("/prost invite ghost");
        sees(alice, "ghost is not online.");
        alice.command("/prost invite bob");
        sees(alice, "Invitation sent to bob.");
        sees(bob, "alice invites you to a round. [Join] [Decline]");
        alice.command("/prost invite bob");
        sees(alice, "bob has been invited already.");
        assertTrue(bob.clickChat("[Decline]"));
        sees(bob, "Invitation declined.");
        // A join with no argument relies on a pending invitation; after the decline there is none.
        bob.command("/prost join");
        sees(bob, "There is no such round.");
        alice.command("/prost invite bob");
        assertTrue(bob.clickChat("[Join]"));
        sees(alice, "bob joined the round.");
        sees(bob, "[menu] » Your limit");
        alice.command("/prost invite bob");
        sees(alice, "bob is already in a round.");
        carl.command("/prost join ALICE");
        dave.command("/prost join " + r.code.toLowerCase());
        bob.command("/prost join alice");
        sees(bob, "You are in round " + r.code + " already.");
        assertEquals(4, r.members.size());
    }

    /**
     * Leaving shows the leaver a personal summary, and a kick needs the host and matches names in
     * any case. Ending shows everyone still in the round the round summary, with titles only where
     * someone earned them: nobody gave sips, so "Most generous" is absent. The stats check shows
     * that carl, who left, and dave, who was kicked, still get the round counted, as does alice.
     */
    @Test
    void leaveKickAndEndWithTheSummaries() throws Exception {
        Round r = t.round("alice", "bob", "carl", "dave");
        // Three sips through the ledger make bob the top drinker, and setting alice's won field
        // directly makes her the top winner without playing a challenge.
        t.plugin.sips().drink(r, p("bob").getUniqueId(), 3, SipLedger.Source.CHALLENGE, v -> "test");
        member(r, "alice").tally.won = 1;
        p("carl").command("/prost leave");
        sees(p("carl"), "Your round:");
        sees(p("carl"), "drank 0, gave 0, won 0, lost 0, roulette 0, jokers 0, rules 0");
        sees(p("alice"), "carl left the round.");
        p("bob").command("/prost kick dave");
        sees(p("bob"), "Only the host can do that.");
        // The host is not found among the kickable members, so kicking oneself gets the same reply
        // as an unknown name.
        p("alice").command("/prost kick alice");
        sees(p("alice"), "No such player in your round.");
        p("alice").command("/prost kick DAVE");
        sees(p("dave"), "You were removed from the round.");
        assertEquals(2, r.members.size());
        p("alice").command("/prost end");
        for (String n : List.of("alice", "bob")) {
            StandInPlayer x = p(n);
            assertTrue(x.saw("The round is over: 0 minutes, 0 challenges."), n);
            assertTrue(x.saw("bob: drank 3, gave 0, won 0"), n);
            assertTrue(x.saw("Most wins: alice") && x.saw("Drank most: bob") && !x.saw("Most generous"), n);
        }
        assertFalse(p("carl").saw("The round is over"));
        assertTrue(t.plugin.rounds().all().isEmpty());
        for (String n : List.of("alice", "carl", "dave"))
            assertEquals(1, t.plugin.stats().fetch(p(n).getUniqueId()).get().orElseThrow().rounds(), n);

        // When the host leaves, hosting passes to the remaining member. When the last member
        // leaves, the round is removed without the end summary.
        r = t.round("alice", "bob");
        p("alice").command("/prost leave");
        sees(p("bob"), "bob is the host now.");
        assertEquals(p("bob").getUniqueId(), r.host);
        // Clearing first limits the check below to what bob sees after his own leave.
        p("bob").clearShown();
        p("bob").command("/prost leave");
        assertTrue(t.plugin.rounds().all().isEmpty());
        assertFalse(p("bob").saw("The round is over"));
    }

    /**
     * Self-pause is a per-member toggle saved to rounds.yml, while round pause, pace and next are
     * host-only. While the round is paused, /prost next is acknowledged but no challenge is
     * running a pass later. Once the round goes on, one is running after a single pass and a
     * further next is refused. A bad pace word leaves the pace at Party.
     */
    @Test
    void pauseSelfAndRoundPaceAndNext() throws Exception {
        Round r = t.round("alice", "bob");
        StandInPlayer alice = p("alice"), bob = p("bob");
        bob.command("/prost pause");
        assertTrue(bob.saw("You are paused - no challenges for you.") && member(r, "bob").selfPaused);
        assertTrue(roundsFile().contains("self-paused: true"));
        bob.command("/prost pause");
        assertTrue(bob.saw("You are back in the game.") && !member(r, "bob").selfPaused);
        for (String line : List.of("/prost pause round", "/prost pace chill", "/prost next")) bob.command(line);
        // Counting the replies, rather than using sees, proves that all three commands got the
        // refusal, not just one.
        assertEquals(3, bob.shown().stream().filter(l -> l.contains("Only the host can do that.")).count());

        alice.command("/prost pause round");
        assertTrue(bob.saw("The round is paused.") && r.paused);
        alice.command("/prost next");
        sees(alice, "The next challenge is coming.");
        t.pass(1);
        assertNull(t.plugin.director().running(r));
        alice.command("/prost pause round");
        sees(bob, "The round goes on.");
        t.pass(1);
        assertNotNull(t.plugin.director().running(r));
        alice.command("/prost next");
        sees(alice, "A challenge is running already.");

        alice.command("/prost pace party");
        assertTrue(bob.saw("The pace is now Party.") && r.pace == Pace.PARTY);
        alice.command("/prost pace fast");
        assertTrue(alice.saw("Pace: chill, normal or party.") && r.pace == Pace.PARTY);
    }

    /**
     * With nothing pending, each of the five commands answers with its own message. A granted
     * pumpkin_head reward opens the picker, and /prost reward reopens it after it is closed.
     * Choosing slot 12 leads to the handout menu, which /prost handout reopens, while reward then
     * has nothing left to choose. After 61 passes the deadline hands out the rest at random, and a
     * forced grand_design vote then gives here a spot to mark.
     */
    @Test
    void jokerHandoutRewardPlayAndHere() {
        Round r = t.round("alice", "bob", "carl");
        StandInPlayer alice = p("alice");
        for (String c : List.of("joker", "handout", "reward", "play", "here")) alice.command("/prost " + c);
        sees(alice, "There is nothing to use a joker on.");
        sees(alice, "You have no sips to hand out.");
        sees(alice, "You have nothing to choose.");
        sees(alice, "There is nothing to open right now.");
        sees(alice, "There is no spot to mark right now.");

        t.plugin.rewards().grant(r, alice.getUniqueId(), Catalogue.find(t.plugin.challenges(), "pumpkin_head"), false, List.of());
        sees(alice, "[menu] » Pick your reward");
        alice.close();
        alice.clearShown();
        alice.command("/prost reward");
        sees(alice, "[menu] » Pick your reward");
        alice.click(12, false);
        sees(alice, "[menu] » Hand out sips");
        alice.close();
        alice.clearShown();
        alice.command("/prost handout");
        sees(alice, "[menu] » Hand out sips");
        alice.command("/prost reward");
        sees(alice, "You have nothing to choose.");
        t.pass(61);
        sees(alice, "Time is up - the rest goes out at random.");
        // The sum is checked because the random handout may split the 2 sips between bob and carl
        // either way.
        assertEquals(2, t.drunk(r, "bob") + t.drunk(r, "carl"));
        alice.clearShown();
        alice.command("/prost handout");
        sees(alice, "You have no sips to hand out.");

        t.run("console: /prost admin force " + r.code + " grand_design vote");
        alice.command("/prost here");
        sees(alice, "Your spot: world");
    }

    /**
     * Admin lines work from the console but need op from a player, and the console cannot start
     * rounds. list shows code, player count, pace and state; the state changes from waiting to
     * playing lumberjack once that challenge is forced. force rejects an unknown challenge with
     * its usage line, and rejects a kind that cannot be played. debug on sets the roulette flag,
     * and a bare debug after it clears the flag. An unknown code, a lower-case code from an op and
     * an unknown admin word come last.
     */
    @Test
    void adminFromTheConsoleAndForOpsOnly() {
        StandInConsole console = t.server.console();
        t.run("console: /prost admin list");
        sees(console, "No rounds.");
        t.run("console: /prost start");
        sees(console, "Only players can do that.");
        Round r = t.round("alice", "bob");
        StandInPlayer alice = p("alice");
        alice.command("/prost admin list");
        sees(alice, "You may not do that.");
        t.run("console: /prost admin list");
        sees(console, r.code + " - 2 players, normal, waiting");
        t.run("console: /prost admin force " + r.code + " nothing race");
        sees(console, "Use: /prost admin force <code> <challenge> <kind>");
        t.run("console: /prost admin force " + r.code + " coin_flip race");
        sees(console, "Not now - a challenge runs, or that kind cannot be played.");
        t.run("console: /prost admin force " + r.code + " lumberjack race");
        t.run("console: /prost admin list");
        sees(console, r.code + " - 2 players, normal, playing lumberjack");
        t.run("console: /prost admin debug on");
        assertTrue(console.saw("Roulette debug on.") && t.plugin.roulette().debug);
        t.run("console: /prost admin debug");
        assertTrue(console.saw("Roulette debug off.") && !t.plugin.roulette().debug);
        t.run("console: /prost admin end NOPE");
        sees(console, "No round with that code.");
        alice.setOp(true);
        alice.command("/prost admin end " + r.code.toLowerCase());
        sees(p("bob"), "The round is over");
        assertTrue(t.plugin.rounds().all().isEmpty());
        t.run("console: /prost admin what");
        sees(console, "Use: /prost admin list|end|force|debug|migrate|reload");
    }
}
