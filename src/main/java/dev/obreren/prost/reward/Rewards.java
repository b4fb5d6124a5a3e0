package dev.obreren.prost.reward;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.catalogue.DrawRules;
import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.drink.SipLedger;
import dev.obreren.prost.game.Kind;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.game.Situation;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.menu.ChoiceMenu;
import dev.obreren.prost.menu.HandoutMenu;
import dev.obreren.prost.menu.Items;
import dev.obreren.prost.menu.Menu;
import dev.obreren.prost.menu.RulesMenu;
import dev.obreren.prost.storage.StatsField;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/** Runs the reward step, one stage per menu, each with its own timeout. */
public final class Rewards implements Listener {

    private final ProstPlugin plugin;
    /**
     * One generator shared by the random handout rest, the random rule pick and the random card
     * pick.
     */
    private final Random rnd = new Random();
    /** Pending handouts by giver. */
    private final Map<UUID, Handout> handouts = new HashMap<>();
    /** The open choice menu of each player still to decide, for /prost reward to bring back. */
    private final Map<UUID, Menu> pendingMenus = new HashMap<>();
    private final RuleInputs ruleInputs = new RuleInputs();

    /** A handout being distributed, from the menu or from a timeout. */
    public static final class Handout {
        public final Round round;
        final UUID giver;
        final int amount;
        /**
         * Captured when the handout is offered. Later fills are capped by these numbers, not by a
         * fresh ledger check.
         */
        public final Map<UUID, Integer> room;   // who could receive, with the room left
        public final Map<UUID, Integer> assigned = new LinkedHashMap<>();
        BukkitTask timeout;
        /** When the handout stops accepting input (epoch ms), shared by the menu and the timer. */
        long deadline;
        boolean done;

        Handout(Round round, UUID giver, int amount, Map<UUID, Integer> room) {
            this.round = round;
            this.giver = giver;
            this.amount = amount;
            this.room = room;
        }

        /**
         * Example: with an amount of 5 and assignments of 2 and 1, the remaining count is 2.
         */
        public int remaining() {
            return amount - assigned.values().stream().mapToInt(x -> x).sum();
        }
    }

    public Rewards(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /** Ticks allowed for a choice before it times out. */
    private long rewardTicks() { return plugin.cfg().rewardSeconds() * 20L; }

    /** The reward step for a winner: auto-picks the first option when the time passes. */
    public void grant(Round r, UUID winner, ChallengeDef d, boolean team, List<UUID> teamMembers) {
        List<Reward> options = team ? RewardRules.teamOptions(d.rewards()) : d.rewards();
        Player p = Bukkit.getPlayer(winner);
        // With only one option there is nothing to choose. With the winner offline there is nobody
        // to ask. Either way the first option applies at once and no timer is started.
        if (options.size() == 1 || p == null) {
            apply(r, winner, d, options.get(0), team, teamMembers);
            return;
        }
        // Decide once, whichever acts first: the timer or the menu. Without this
        // flag both could act, and choosing a reward in the last instant would run it twice.
        boolean[] chosen = {false};
        Reward first = options.get(0);
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (chosen[0]) return;
            chosen[0] = true;
            expired(winner, "reward.time_up",
                    V.of("label", label(first, d, winner)));
            apply(r, winner, d, first, team, teamMembers);
        }, rewardTicks());
        List<ChoiceMenu.Option> list = new ArrayList<>();
        for (Reward rw : options) {
            list.add(new ChoiceMenu.Option(icon(rw, d, winner), () -> {
                if (chosen[0]) return;        // the timer has already picked; let it stand
                chosen[0] = true;
                timeout.cancel();
                settled(winner);
                apply(r, winner, d, rw, team, teamMembers);
            }));
        }
        // The menu locks at the same moment the timer fires, so a late click cannot race the
        // automatic pick.
        offer(p, new ChoiceMenu(plugin, p, "menu.choice.reward", list).until(deadline()));
    }

    /** Plays one known reward. */
    public void give(Round r, UUID winner, ChallengeDef d, Reward reward) {
        apply(r, winner, d, reward, false, List.of());
    }

    /** How a challenge's reward is worded: that player's own options, joined. */
    public static String offered(UUID viewer, ChallengeDef d, boolean team) {
        List<Reward> rewards = team ? RewardRules.teamOptions(d.rewards()) : d.rewards();
        // The separator is trimmed and then padded with exactly one space on each side, whatever
        // spacing the language file has.
        StringJoiner j = new StringJoiner(" " + Msg.str(viewer, "challenge.reward_or").trim() + " ");
        for (Reward r : rewards) {
            j.add(switch (r) {
                case HANDOUT -> Msg.str(viewer, "challenge.reward.handout",
                        V.mm("sips", Msg.sips(viewer, d.give())));
                case RULE -> Msg.str(viewer, "challenge.reward.rule");
                case JOKER -> Msg.str(viewer, team ? "challenge.reward.joker_each" : "challenge.reward.joker");
                case NEXT -> Msg.str(viewer, "challenge.reward.next");
            });
        }
        return j.toString();
    }

    // Open choice menus, so /prost reward can bring back one that went missing.

    /** Opens a choice menu and remembers it for /prost reward. */
    private void offer(Player p, Menu menu) {
        // This replaces any earlier pending menu for the player, so /prost reward only brings back
        // the latest one.
        pendingMenus.put(p.getUniqueId(), menu);
        menu.open();
        Msg.tell(p, "reward.reopen", V.of("cmd", "/prost reward"));
    }

    /** The choice is made, so the menu has nothing left to bring back. */
    private void settled(UUID winner) { pendingMenus.remove(winner); }

    /** The window ran out without a choice: drop the menu so it cannot be brought back later. */
    private void expired(UUID winner, String key, V... vars) {
        Menu menu = pendingMenus.remove(winner);
        Player p = Bukkit.getPlayer(winner);
        if (p == null) return;
        if (menu != null && menu.isOpen()) p.closeInventory();   // do not leave a dead menu up
        Msg.tell(p, key, vars);
    }

    /** When a choice menu opened now locks (epoch ms). */
    private long deadline() { return System.currentTimeMillis() + plugin.cfg().rewardSeconds() * 1000L; }

    /** Reopens the player's pending menu; false when there is none (a handout has its own command). */
    public boolean reopenChoice(Player p) {
        Menu menu = pendingMenus.get(p.getUniqueId());
        if (menu == null) return false;
        menu.open();
        return true;
    }

    private static String label(Reward rw, ChallengeDef d, UUID viewer) {
        // Locale.ROOT keeps the lowercased enum name stable, so HANDOUT always maps to
        // "reward.option.handout" whatever the server locale.
        return Msg.str(viewer, "reward.option." + rw.name().toLowerCase(Locale.ROOT),
                V.mm("sips", Msg.sips(viewer, d.give())));
    }

    private static ItemStack icon(Reward rw, ChallengeDef d, UUID viewer) {
        String name = "<hl>" + label(rw, d, viewer);
        return switch (rw) {
            case HANDOUT -> Items.item(Material.HONEY_BOTTLE, name, List.of());
            case RULE -> Items.item(Material.WRITABLE_BOOK, name, List.of());
            case JOKER -> Items.item(Material.NETHER_STAR, name, Msg.lines(viewer, "reward.joker_lore"));
            case NEXT -> Items.item(Material.COMPASS, name, List.of());
        };
    }

    private void apply(Round r, UUID winner, ChallengeDef d, Reward rw, boolean team, List<UUID> teamMembers) {
        switch (rw) {
            case HANDOUT -> handout(r, winner, d.give());
            case RULE -> rule(r, winner);
            // A team joker goes to every listed team member. Otherwise only the winner gets one.
            case JOKER -> joker(r, team ? teamMembers : List.of(winner));
            case NEXT -> next(r, winner);
        }
    }

    // joker

    private void joker(Round r, List<UUID> ids) {
        for (UUID id : ids) {
            Member m = r.member(id);
            Player p = Bukkit.getPlayer(id);
            // Offline members still get the joker counted. They just receive no message.
            if (m == null) continue;
            if (RewardRules.jokerFits(m.jokers, plugin.cfg().jokerMax())) {
                m.jokers++;
                if (p != null) Msg.tell(p, "joker.got", V.of("count", m.jokers));
            } else if (p != null) {
                Msg.tell(p, "joker.full", V.of("count", m.jokers));
            }
        }
        plugin.rounds().save();
    }

    // handout

    private void handout(Round r, UUID giver, int amount) {
        Member g = r.member(giver);
        if (g == null) return;
        // The sips are handed out in real life, so no menu or timer is used. The giver is credited
        // the full amount and nobody's ledger is written.
        if (RewardRules.realLifeHandout(r.members.size())) {
            Msg.roundEach(r, id -> Msg.str(id, "handout.real_life",
                    V.of("name", g.name), V.mm("sips", Msg.sips(id, amount))));
            g.tally.given += amount;
            plugin.stats().add(g.id, g.name, StatsField.GIVEN, amount);
            plugin.rounds().save();
            return;
        }
        long now = System.currentTimeMillis();
        Map<UUID, Integer> room = new LinkedHashMap<>();
        for (UUID id : r.activeIds()) {
            if (id.equals(giver)) continue;
            Member m = r.member(id);
            int free = SipLedger.room(m.history, now, m.limit);
            if (free > 0) room.put(id, free);
        }
        Player p = Bukkit.getPlayer(giver);
        // With nobody having room, the handout is dropped and the giver is credited nothing.
        if (room.isEmpty()) {
            if (p != null) Msg.tell(p, "handout.nobody");
            return;
        }
        Handout h = new Handout(r, giver, amount, room);
        handouts.put(giver, h);
        // The deadline is set before the timer and is shared with every menu reopened for this
        // handout.
        h.deadline = deadline();
        h.timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> handoutExpired(h), rewardTicks());

        // finishHandout cancels the timer just scheduled and removes the map entry, so nothing of
        // this handout is left pending.
        if (p == null) {
            // offline giver: spread it silently, still picking only among those with room
            finishHandout(h);
            return;
        }
        new HandoutMenu(plugin, p, this, h).until(h.deadline).open();
        Msg.tell(p, "handout.prompt", V.mm("sips", Msg.sips(giver, amount)),
                V.of("cmd", "/prost handout"));
    }

    /** Reopens the giver's handout menu; false when there is none (a choice has its own command). */
    public boolean reopenHandout(Player p) {
        Handout h = handouts.get(p.getUniqueId());
        // A settled handout is never reopened, even while its entry is briefly still around.
        if (h == null || h.done) return false;
        new HandoutMenu(plugin, p, this, h).until(h.deadline).open();
        return true;
    }

    private void handoutExpired(Handout h) {
        Player p = Bukkit.getPlayer(h.giver);
        if (p != null && !h.done) {
            // close the menu, or it keeps taking clicks for sips that were already settled
            if (p.getOpenInventory().getTopInventory().getHolder(false) instanceof HandoutMenu m && m.shows(h)) {
                p.closeInventory();
            }
            Msg.tell(p, "handout.expired");
        }
        finishHandout(h);
    }

    /** Settles a handout: fills the rest at random, writes the sips to the history. */
    public void finishHandout(Handout h) {
        // The menu, the timer and flushAll can all reach this. Only the first call settles the
        // handout.
        if (h.done) return;
        h.done = true;
        if (h.timeout != null) h.timeout.cancel();
        handouts.remove(h.giver, h);

        // Re-check who can take sips now, since a player may have dropped while the menu was open.
        Map<UUID, Integer> all = new LinkedHashMap<>(h.assigned);
        // Manual picks for players who left or became inactive are discarded. Their sips go back
        // into the rest.
        all.keySet().removeIf(id -> !canReceive(h.round, id));
        all.values().removeIf(n -> n <= 0);

        // Example: amount 5 with 3 validly assigned leaves 2 to spread at random.
        int rest = h.amount - all.values().stream().mapToInt(n -> n).sum();
        if (rest > 0) {
            // the rest goes with the same rule: whoever can still receive it, each up to the
            // room they had when it was offered
            Map<UUID, Integer> left = new LinkedHashMap<>();
            for (var e : h.room.entrySet()) {
                if (canReceive(h.round, e.getKey())) {
                    // Room left is the offered room minus what was already assigned. For example,
                    // room 4 with 1 assigned leaves 3.
                    left.put(e.getKey(), e.getValue() - all.getOrDefault(e.getKey(), 0));
                }
            }
            HandoutRules.randomRest(rest, left, rnd).forEach((id, n) -> all.merge(id, n, Integer::sum));
        }

        Member g = h.round.member(h.giver);
        // If the giver has left the round, "?" is shown and no tally or stats are written.
        String giverName = g == null ? "?" : g.name;
        // Only what was actually written to the ledgers is credited, not h.amount.
        int given = 0;
        for (var e : all.entrySet()) {
            plugin.sips().drink(h.round, e.getKey(), e.getValue(), SipLedger.Source.HANDOUT,
                    viewer -> Msg.str(viewer, "handout.from", V.of("player", giverName)));
            given += e.getValue();
        }
        if (g != null) {
            g.tally.given += given;
            plugin.stats().add(g.id, g.name, StatsField.GIVEN, given);
        }
        plugin.rounds().save();
    }

    /** Whether a player is present and active, to take sips. */
    private static boolean canReceive(Round r, UUID id) {
        return r.isActive(id) && Bukkit.getPlayer(id) != null;
    }

    // rule
    private void rule(Round r, UUID winner) {
        Player p = Bukkit.getPlayer(winner);
        // Offline, or at the timeout, a random prepared rule is used. With none prepared, no rule
        // is made.
        List<Rule> prepared = plugin.preparedRules();
        if (p == null) {
            if (!prepared.isEmpty()) addRule(r, winner, prepared.get(rnd.nextInt(prepared.size())));
            return;
        }
        boolean[] done = {false};
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // With no prepared rules the timer does nothing at all: it neither picks nor closes
            // the menu.
            if (done[0] || prepared.isEmpty()) return;
            done[0] = true;
            expired(winner, "rule.expired");
            ruleInputs.close(winner);
            addRule(r, winner, prepared.get(rnd.nextInt(prepared.size())));
        }, rewardTicks());
        offer(p, new RulesMenu(plugin, p, prepared, index -> {
            if (done[0]) return;              // the timer has already picked
            done[0] = true;
            timeout.cancel();
            settled(winner);
            addRule(r, winner, prepared.get(index));
        }, () -> {
            if (done[0]) return;
            done[0] = true;
            timeout.cancel();
            settled(winner);
            ruleInputs.open(winner, r, deadline());
            Msg.tell(p, "rule.type_prompt", V.of("max", plugin.cfg().customRuleMaxLength()));
        }).until(deadline()));
    }

    /** Picks up a custom rule from chat, only when one is expected. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        // take() consumes the input even when it has lapsed, so at most one line per window is
        // ever looked at.
        RuleInputs.Input in = ruleInputs.take(id, System.currentTimeMillis());
        if (in == null) return;

        // Do not let the text of a rule out into public chat in the middle of the game.
        e.setCancelled(true);
        String text =
                PlainTextComponentSerializer.plainText()
                        .serialize(e.message());

        // The chat event is asynchronous. Round, config and messaging work is moved to the main
        // thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // clean the line up before it becomes a rule
            String rule = RewardRules.cleanRule(text, plugin.cfg().customRuleMaxLength(),
                    plugin.lang().lines(Msg.lang(id), "rule.cancel_words"));
            // When cleanRule returns null, the input is already consumed and no rule is made.
            if (rule == null) return;
            if (in.round().member(id) == null) return;   // dropped while the rule was being typed
            addRule(in.round(), id, Rule.custom(rule));
        });
    }

    /** Puts a rule into play, asking for a slot to replace when the limit is reached. */
    private void addRule(Round r, UUID maker, Rule rule) {
        Member m = r.member(maker);
        if (m == null) return;
        Player p = Bukkit.getPlayer(maker);

        // An offline maker at the limit is not asked. The rule goes through addRule with the limit
        // instead.
        if (r.rules.size() >= plugin.cfg().rulesMaxActive() && p != null) {
            // The menu shows a copy. The clicked index is applied to r.rules as it is at click
            // time.
            offer(p, new RulesMenu(plugin, p, List.copyOf(r.rules), index -> {
                settled(maker);
                place(r, m, rule, index);
            }, null));
            return;
        }
        place(r, m, rule, -1);
    }

    private void place(Round r, Member maker, Rule rule, int index) {
        // An index outside the current list, or -1, falls back to adding under the limit.
        if (index >= 0 && index < r.rules.size()) r.rules.set(index, rule);
        else r.addRule(rule, plugin.cfg().rulesMaxActive());
        maker.tally.rulesMade++;
        plugin.stats().add(maker.id, maker.name, StatsField.RULES, 1);
        // each in their own language
        Msg.roundEach(r, id -> Msg.str(id, "rule.made", V.of("name", maker.name),
                V.of("text", rule.text(Msg.lang(id)))));
        plugin.rounds().save();
    }

    // next challenge: pick a card
    private void next(Round r, UUID winner) {
        List<Player> online = new ArrayList<>();
        for (UUID id : r.activeIds()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) online.add(p);
        }
        // Asks for up to 3 cards. Fewer, or none, can come back.
        List<DrawRules.Choice> cards = DrawRules.cards(plugin.challenges(), r.used, online.size(),
                Situation.of(plugin.hooks(), online),
                plugin.cfg().kindWeights(), rnd, 3);
        Player p = Bukkit.getPlayer(winner);
        // With no cards drawn, nothing is queued and no menu opens.
        if (cards.isEmpty()) return;

        // For an offline winner a random card is queued with no fixed players.
        if (p == null) {
            DrawRules.Choice c = cards.get(rnd.nextInt(cards.size()));
            r.queued = new Round.Queued(c.def().id(), c.kind(), List.of());
            return;
        }

        boolean[] done = {false};
        BukkitTask timeout = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (done[0]) return;
            done[0] = true;
            expired(winner, "next.expired");
            DrawRules.Choice c = cards.get(rnd.nextInt(cards.size()));
            r.queued = new Round.Queued(c.def().id(), c.kind(), List.of());
        }, rewardTicks());

        String lang = Msg.lang(winner);
        List<ChoiceMenu.Option> list = new ArrayList<>();
        for (DrawRules.Choice c : cards) {
            ItemStack card = Items.item(Material.MAP, "<hl>" + Msg.esc(c.def().name(lang)),
                    List.of(
                            "<gray>" + Msg.esc(c.def().text(lang)),
                            "<dark_gray>" + Msg.str(winner, "kind." + c.kind().key)
                                    + " \u00b7 " + Msg.sips(winner, c.def().sips())));
            list.add(new ChoiceMenu.Option(card, () -> {
                if (done[0]) return;
                done[0] = true;
                timeout.cancel();
                settled(winner);
                choosePlayers(r, p, c);
            }));
        }
        offer(p, new ChoiceMenu(plugin, p, "menu.choice.next", list).until(deadline()));
    }

    /** Then pick who plays, with a single shared timeout. */
    private void choosePlayers(Round r, Player chooser, DrawRules.Choice c) {
        // SOLO needs one player and DUEL two. Any other kind is queued at once with nobody fixed.
        int needed = c.kind() == Kind.SOLO ? 1 : (c.kind() == Kind.DUEL ? 2 : 0);
        if (needed == 0) {
            r.queued = new Round.Queued(c.def().id(), c.kind(), List.of());
            return;
        }
        new WhoPlays(r, chooser, c, needed).ask(List.of());
    }

    /** Picking who plays the next card; one timeout for the stage, not one per pick. */
    private final class WhoPlays {
        private final Round r;
        private final Player chooser;
        private final DrawRules.Choice c;
        private final int needed;
        /**
         * Fixed at construction. Each follow-up pick menu reuses it, so a duel gets one window in
         * total.
         */
        private final long deadline = Rewards.this.deadline();   // shared, not one window per pick
        private final BukkitTask timeout;
        private boolean done;

        WhoPlays(Round r, Player chooser, DrawRules.Choice c, int needed) {
            this.r = r;
            this.chooser = chooser;
            this.c = c;
            this.needed = needed;
            this.timeout = Bukkit.getScheduler().runTaskLater(plugin, this::expire, rewardTicks());
        }

        void ask(List<UUID> picked) {
            List<ChoiceMenu.Option> list = new ArrayList<>();
            for (UUID id : r.activeIds()) {
                // Already picked players are left out, so a duel cannot name the same player
                // twice.
                if (picked.contains(id)) continue;
                Member m = r.member(id);
                list.add(new ChoiceMenu.Option(Items.head(id, "<hl>" + Msg.esc(m.name), List.of()),
                        () -> pick(picked, id)));
            }
            offer(chooser, new ChoiceMenu(plugin, chooser, "menu.choice.who", list).until(deadline));
        }

        private void pick(List<UUID> picked, UUID id) {
            // Clicks after the stage is finished or has timed out are ignored.
            if (done) return;
            // Copied so the list held by an earlier menu's options stays unchanged.
            List<UUID> now = new ArrayList<>(picked);
            now.add(id);
            if (now.size() < needed) {
                ask(now);
                return;
            }
            done = true;
            timeout.cancel();
            settled(chooser.getUniqueId());
            queue(List.copyOf(now));
            Msg.tell(chooser, "next.noted");
        }

        private void expire() {
            if (done) return;
            done = true;
            expired(chooser.getUniqueId(), "next.who_expired");
            // A timeout queues the card with no players, even if a duel already had its first
            // pick.
            queue(List.of());     // no players fixed
        }

        private void queue(List<UUID> players) {
            r.queued = new Round.Queued(c.def().id(), c.kind(), players);
        }
    }

    /** Settles every pending handout now, so the sips are not lost. */
    public void flushAll() {
        // Iterates over a copy because finishHandout removes entries from handouts.
        for (Handout h : new ArrayList<>(handouts.values())) finishHandout(h);
    }
}
