/*
 * Plays whole rounds of alice and bob on a TestServer. Each test writes game.yml and
 * challenges.yml as text, then reloads them through the console. It moves time on with pass, acts
 * for players with run commands, and checks what each player was shown. boot must come first in
 * each test, since it creates the server that stop closes. Cards are built as one inline YAML line
 * each by card and avoid.
 */
package dev.obreren.prost.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.TestServer;

import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.storage.StatsRow;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;

/** Rounds of alice and bob played through the console, on files edited as a server owner does. */
class RoundPlayTest {

    /**
     * A fresh folder per test, so the config files and stats of one test never reach another.
     */
    @TempDir
    File dir;
    /**
     * Created by boot; stop closes it after each test.
     */
    private TestServer t;

    @AfterEach
    void stop() {
        t.close();
    }

    /**
     * The files are written before the reload that reads them. The round is opened afterwards, so
     * it plays under the reloaded settings.
     */
    private Round boot(String game, String cards) {
        t = new TestServer(dir);
        t.file("game.yml", game);
        t.file("challenges.yml", cards);
        t.run("console: /prost reload");
        return t.round("alice", "bob");
    }

    /**
     * One card per line. It uses the wear tracker on the #helmets tag with amount 1, lasts 10
     * seconds, costs 3 sips, gives 2, and offers handout and joker. rest adds the kinds and
     * conditions. The trailing newline lets cards be concatenated.
     */
    private static String card(String id, String rest) {
        return id + ": {tracker: wear, mode: head, targets: ['#helmets'], amount: 1, seconds: 10, sips: 3, give: 2, rewards: [handout, joker], "
                + rest + ", name: {en: " + id + "}, text: {en: 'Wear a helmet.'}}\n";
    }

    /** Dealt after the warm-up, fitted to the weather and the players; worn, won, drunk, rewarded. */
    @Test
    void theDirectorDealsTheWearChallengeAndTheWinnerPicksAReward() throws Exception {
        // A 30 s warm-up and a fixed 10 s pace. Of the three cards only crown fits at first:
        // rain_dance needs rain and trio needs three players.
        Round r = boot("warmup-seconds: 30\npace: {normal: [10, 10]}\n",
                card("crown", "kinds: [each]")
                        + card("rain_dance", "kinds: [each], needs: [rain]")
                        + card("trio", "kinds: [each], min-players: 3"));
        StandInPlayer alice = t.player("alice"), bob = t.player("bob");
        // 25 s is still inside the 30 s warm-up; after 35 s in all, crown has been dealt.
        t.pass(25);
        assertNull(t.plugin.director().running(r), "still the warm-up");
        t.pass(10);
        ChallengeRun run = t.plugin.director().running(r);
        assertEquals("crown", run.def.id());
        assertTrue(alice.saw("[title] Each · crown | Wear a helmet."));
        assertTrue(bob.saw("[bossbar] crown · 0/1"));
        assertTrue(bob.saw("[actionbar] 1 to go"));
        // The golden helmet counts for alice; bob's carved pumpkin does not, as his drink later
        // shows.
        t.run("helmet alice GOLDEN_HELMET");
        t.run("helmet bob CARVED_PUMPKIN");
        Thread.sleep(1100); // the wear tracker counts wall-clock seconds
        t.pass(1);
        assertTrue(alice.saw("[actionbar] Done!"));
        // One second plus nine makes the card's 10 seconds, so the challenge is over and settled
        // here.
        t.pass(9);
        assertNull(t.plugin.director().running(r));
        assertTrue(alice.saw("[title] Made it!"));
        assertTrue(bob.saw("[title] Drink!"));
        assertTrue(bob.saw("bob drinks 3 sips - crown"));
        // bob owes the card's 3 sips.
        assertEquals(3, t.drunk(r, "bob"));
        assertTrue(alice.saw("[menu] » Pick your reward"));
        // Slot 14 of the reward menu is the joker.
        t.run("click alice 14");
        assertTrue(alice.saw("A joker! You hold 1."));
        assertEquals(1, r.member(alice.getUniqueId()).jokers);
        // With rain, the card that needs rain becomes dealable once the 10 s pace has passed.
        t.run("weather world rain");
        t.pass(11);
        assertEquals("rain_dance", t.plugin.director().running(r).def.id(), "the pace, then what the rain allows");
    }

    /** Roulette sips against the hourly limit, water, the joker offer used or let lapse; the summary and the stats. */
    @Test
    void sipsKeepTheLimitAndWaterAndTheJokerAndAddUpInTheSummaryAndStats() throws Exception {
        // The huge warm-up keeps any card from being dealt. The joker offer lasts 2 s and the
        // hourly limit is 6. Roulette hits on every block break, and each hit asks 4 sips, as the
        // messages below show.
        Round r = boot("warmup-seconds: 9999\njoker: {offer-seconds: 2}\nlimit: {default: 6}\n"
                + "roulette: {chances: {block: 1.0}, max-hits: 99, min-gap-minutes: 0, weights: [0, 0, 0, 1]}\n",
                card("crown", "kinds: [each]"));
        StandInPlayer alice = t.player("alice"), bob = t.player("bob");
        // Slot 22 is bob's only click before his roulette sips come out as water in the summary.
        t.run("click bob 22");
        r.member(alice.getUniqueId()).jokers = 1;
        r.member(bob.getUniqueId()).jokers = 1;
        // Four stone blocks at x 0 to 3, one for each break below.
        for (int x = 0; x < 4; x++) t.server.world("world").getBlockAt(x, 64, 0).setType(Material.STONE);
        t.run("break alice 0 64 0");
        assertTrue(alice.saw("You drink 4 sips - use a joker (1 left)?"));
        // alice spends her joker on the first 4 sips, so they do not count. The next hit costs 4,
        // and the third would make 8, so only 2 more are drunk up to the limit of 6. The other 2
        // are dropped.
        t.run("alice: /prost joker");
        assertTrue(bob.saw("alice used a joker."));
        t.run("break alice 1 64 0");
        t.run("break alice 2 64 0");
        assertTrue(alice.saw("alice drinks 2 sips - roulette (limit)"));
        assertTrue(alice.saw("Your hourly limit is reached - 2 sips dropped."));
        // bob's hit waits while his joker offer is open. Once the 2 s offer lapses, his 4 sips go
        // down as water.
        t.run("break bob 3 64 0");
        assertFalse(alice.saw("bob drinks"), "bob may still use his joker");
        t.pass(2.5);
        assertTrue(alice.saw("bob drinks 4 sips of water - roulette"));
        t.run("alice: /prost end");
        // alice's total: 0 + 4 + 2 = 6 drunk from 3 roulette hits and 1 joker. bob drank 0 plus 4
        // water from 1 hit.
        assertTrue(bob.saw("alice: drank 6, gave 0, won 0, lost 0, roulette 3, jokers 1, rules 0"));
        assertTrue(alice.saw("bob: drank 0 (4 water), gave 0, won 0, lost 0, roulette 1, jokers 0, rules 0"));
        assertTrue(alice.saw("Drank most: alice"));
        // flush waits for the pending stat additions to be written before they are fetched.
        t.plugin.stats().flush().get();
        StatsRow a = t.plugin.stats().fetch(alice.getUniqueId()).get().orElseThrow();
        StatsRow b = t.plugin.stats().fetch(bob.getUniqueId()).get().orElseThrow();
        assertEquals(List.of(6, 3, 1, 1), List.of(a.drunk(), a.roulette(), a.jokers(), a.rounds()));
        assertEquals(List.of(0, 4), List.of(b.drunk(), b.water()));
    }

    /** Each reward through its menu, and each stage's timeout. */
    @Test
    void rewardsHandOutSipsMakeRulesGiveJokersAndPickTheNextCard() {
        // Rewards time out after 5 s. The 9000 s pace keeps cards from being dealt by themselves.
        // hold offers all four rewards; pick is a solo card.
        Round r = boot("warmup-seconds: 9999\npace: {normal: [9000, 9000]}\nreward-seconds: 5\n",
                avoid("hold", "each", "rewards: [handout, rule, joker, next]") + avoid("pick", "solo", "rewards: [joker]"));
        StandInPlayer alice = t.player("alice"), bob = t.player("bob");
        UUID b = bob.getUniqueId();
        // Each win opens the reward menu; letting it time out takes the first choice, a hand-out
        // of the card's 3 sips.
        win(r);
        t.pass(5);
        assertTrue(alice.saw("Time is up - taken: Hand out 3 sips"));
        assertTrue(alice.saw("[menu] » Hand out sips"));
        // After this click the hand-out times out too, and the sips still undealt go to random
        // players.
        t.run("click alice 9");
        t.pass(5);
        assertTrue(alice.saw("Time is up - the rest goes out at random."));
        assertTrue(alice.saw("bob drinks 3 sips - from alice"));
        // bob's 4 = the 1 sip for losing hold plus the 3 handed out by alice.
        assertEquals(4, t.drunk(r, "bob"));
        assertEquals(3, r.member(alice.getUniqueId()).tally.given);
        win(r);
        // Slot 12 opens the rule choice and slot 10 takes a listed rule.
        t.run("click alice 12");
        t.run("click alice 10");
        assertTrue(bob.saw("New rule by alice: Drink with your left hand only."));
        win(r);
        t.run("click alice 12");
        // Slot 49 waits for typed text: alice's next chat line becomes the rule and is not sent as
        // chat.
        t.run("click alice 49");
        t.run("alice: no phones at the table");
        t.server.tick();
        assertTrue(bob.saw("New rule by alice: no phones at the table"));
        assertFalse(bob.saw("<alice> no phones"), "the rule stays out of the chat");
        win(r);
        t.run("click alice 12");
        // Left open, the rule menu picks a rule, which makes three rules with the two above.
        t.pass(5);
        assertTrue(alice.saw("Time is up - a rule was picked for you."));
        assertEquals(3, r.rules.size());
        win(r);
        t.run("click alice 14");
        assertTrue(alice.saw("A joker! You hold 1."));
        win(r);
        // Slot 16 is the next-card reward. Timing out picks a card with no players named, queued
        // as pick, SOLO, with an empty list.
        t.run("click alice 16");
        t.pass(5);
        assertTrue(alice.saw("Time is up - a card was picked for you."));
        assertEquals(new Round.Queued("pick", Kind.SOLO, List.of()), r.queued);
        win(r);
        t.run("click alice 16");
        // A card is chosen, then the player choice times out, so the players are drawn at random.
        t.run("click alice 13");
        t.pass(5);
        assertTrue(alice.saw("Time is up - the card comes next, players at random."));
        win(r);
        // Card, then bob: /prost next deals pick with bob as its only participant.
        t.run("click alice 16");
        t.run("click alice 13");
        t.run("click alice 14");
        assertTrue(alice.saw("Noted - that one comes next."));
        t.run("alice: /prost next");
        t.pass(0.5);
        assertEquals("pick", t.plugin.director().running(r).def.id());
        assertEquals(List.of(b), t.plugin.director().running(r).participants());
        // Lets the 10 s pick card run out before the reload.
        t.pass(10);
        // Reload with a 15 s reward time and hand-out only. Two wins 10 s apart open two
        // hand-outs. After 25 s more, the first has run 15 s and settles, while the second has run
        // 10 s and is still open.
        t.file("game.yml", "warmup-seconds: 9999\npace: {normal: [9000, 9000]}\nreward-seconds: 15\n");
        t.file("challenges.yml", avoid("hold", "each", "rewards: [handout]"));
        t.run("console: /prost reload");
        for (int i = 0; i < 2; i++) {
            t.run("console: /prost admin force " + r.code + " hold each");
            t.run("jump bob");
            t.pass(10);
        }
        t.pass(5);
        assertTrue(alice.saw("Time is up - the rest goes out at random."), "the first hand-out settles");
        alice.clearShown();
        t.run("alice: /prost handout");
        assertTrue(alice.saw("[menu] » Hand out sips"), "the second is still open");
    }

    /** The rules in play are recalled to the round at the configured gap. */
    @Test
    void rulesAreRecalledAtTheReminderGap() {
        // Rules are recalled every minute; 120 s with no rules shows no reminder.
        Round r = boot("warmup-seconds: 9999\nrules: {reminder-minutes: 1}\n", card("crown", "kinds: [each]"));
        t.pass(120);
        assertFalse(t.player("bob").saw("House rules"), "no rules, no reminder");
        // Two rules added: nothing after 59 s, and at 60 s both are listed in the order they were
        // added.
        r.addRule(Rule.custom("no phones"), 5);
        r.addRule(Rule.custom("left hand"), 5);
        t.pass(59);
        assertFalse(t.player("bob").saw("House rules"));
        t.pass(1);
        assertTrue(t.player("bob").saw("House rules: no phones · left hand"));
    }

    /**
     * A card won by not jumping for 10 s. It costs 1 sip and gives 3; the kind and rewards are
     * filled in.
     */
    private static String avoid(String id, String kind, String rewards) {
        return id + ": {tracker: avoid, mode: jump, seconds: 10, sips: 1, give: 3, kinds: [" + kind + "], " + rewards
                + ", name: {en: " + id + "}, text: {en: 'Do not jump.'}}\n";
    }

    /** Alice holds on, bob jumps: alice wins the forced card and is offered its rewards. */
    private void win(Round r) {
        // Forced by round code. bob jumps and so fails, and after the card's 10 s alice is offered
        // rewards. clearShown makes later saw checks see only new lines.
        t.run("console: /prost admin force " + r.code + " hold each");
        t.run("jump bob");
        t.pass(10);
        assertTrue(t.player("alice").saw("[menu] » Pick your reward"));
        t.player("alice").clearShown();
    }
}
