/*
 * Runs a one-shot game of chance in each player's own menu. begin fixes every draw in rolls up
 * front and opens the menus; a click stores the pick and its time. Once the reveal delay has
 * passed, poll redraws the player's menu and shows the outcome as a title. outcome turns pick and
 * roll into sips or WIN by mode, and that one result feeds the lore, status, result line and
 * title. Every menu is redrawn after any pick, because boxes show who took them.
 */
package dev.obreren.prost.tracker;

import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.menu.GameMenu;
import dev.obreren.prost.menu.Items;
import dev.obreren.prost.reward.Reward;
import dev.obreren.prost.ui.Hud;
import dev.obreren.prost.ui.Sounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Games of luck, each player in a menu of their own: {@code wheel}, {@code coin},
 * {@code chests}, {@code dice}, {@code high_low} and {@code boxes} (one shared set
 * of boxes). The outcome shows {@code reveal-seconds} after the pick; where one
 * draw decides for everyone, once all have picked. Who picks nothing drinks.
 */
final class LuckTracker extends BaseGame {

    /**
     * There are 13 card ranks; slot 22 is the centre of the bottom row, under the high_low
     * buttons.
     */
    private static final int CARDS = 13, CARD_SLOT = 22;
    private static final Map<String, Material> ICONS = Map.of("wheel", Material.SUNFLOWER,
            "coin", Material.GOLD_NUGGET, "chests", Material.CHEST, "dice", Material.BONE,
            "high_low", Material.ARROW, "boxes", Material.BARREL);

    private final String mode;
    /** One draw for everyone: the coin, the next card, the loaded box. */
    private final boolean shared;
    /**
     * rolls holds each player's draw, made in begin; picks holds the chosen button index and has
     * no entry until a choice is made.
     */
    private final Map<UUID, Integer> picks = new HashMap<>(), rolls = new HashMap<>();
    private final Map<UUID, Long> pickedAt = new HashMap<>();
    /**
     * Players whose outcome was revealed; add returning false keeps poll from revealing twice.
     */
    private final Set<UUID> shown = new HashSet<>();
    private final Map<UUID, GameMenu> menus = new HashMap<>();
    /** The buttons, and the high_low card on show. */
    private int options, card;
    private Reward prize;
    private long pickEnd;

    LuckTracker(TrackContext ctx) {
        super(ctx);
        mode = ctx.def().mode();
        shared = Set.of("coin", "high_low", "boxes").contains(mode);
    }

    @Override
    protected void begin(List<Player> ps) {
        pickEnd = now() + ctx.def().seconds() * 1000L;
        options = switch (mode) {
            case "coin", "high_low" -> 2;
            case "chests" -> 3;
            // One box per player, capped at the 9 slots of the row.
            case "boxes" -> Math.min(players.size(), MenuSlots.MAX);
            default -> 1;
        };
        // The wheel: nothing, 1 up to the card's sips, or the prize.
        int sides = switch (mode) {
            // Wheel rolls run from 0 to sips+1: 0 is nothing, 1..sips that many sips, and sips+1
            // the prize. With 3 sips there are 5 sides and roll 4 wins.
            case "wheel" -> sips() + 2;
            case "dice" -> 6;
            case "high_low" -> CARDS;
            default -> options;
        };
        card = rnd().nextInt(CARDS);
        // Shared modes give this one draw to every player, so all see the same coin, card or
        // loaded box; the other modes draw per player.
        int draw = rnd().nextInt(sides);
        for (UUID id : players) rolls.put(id, shared ? draw : rnd().nextInt(sides));
        // rewards must not be empty, since nextInt(0) throws; the prize is drawn in every mode.
        prize = ctx.def().rewards().get(rnd().nextInt(ctx.def().rewards().size()));
        for (Player p : ps) {
            UUID id = p.getUniqueId();
            GameMenu m = new GameMenu(ctx.plugin(), p, "game.luck." + mode + ".title", mm -> draw(mm, id));
            m.until(pickEnd);
            menus.put(id, m);
            m.open();
            Msg.tell(p, "game.reopen", V.of("cmd", "/prost play"));
        }
    }

    private void draw(GameMenu m, UUID viewer) {
        Integer mine = picks.get(viewer);
        // The card is stored from 0 and shown from 1, so 0..12 displays as 1..13.
        if ("high_low".equals(mode)) m.button(CARD_SLOT, Items.item(Material.PAPER,
                "<hl>" + Msg.str(viewer, "game.luck.high_low.card", V.of("card", card + 1)), List.of()), null);
        for (int i = 0; i < options; i++) {
            int choice = i;
            UUID taker = takerOf(i);
            String name = "<hl>" + label(viewer, i);
            // On the viewer's own pick the lore is their effect once revealed, before that a note;
            // on a box someone else took it is that player's name; otherwise it is a click hint.
            List<String> lore = List.of(mine != null && mine == i
                    ? shown.contains(viewer) ? effect(viewer, viewer) : Msg.str(viewer, "game.luck.your_pick")
                    : taker != null ? "<gray>" + Msg.esc(name(taker)) : Msg.str(viewer, "game.luck.click"));
            // The button is clickable only while the viewer has no pick and nobody has taken the
            // box.
            m.button(MenuSlots.of(i, options), taker != null ? Items.head(taker, name, lore)
                    : Items.item(ICONS.get(mode), name, lore), mine == null && taker == null ? () -> pick(viewer, choice) : null);
        }
    }

    /** Who took this box; null outside boxes. */
    private UUID takerOf(int box) {
        if (!"boxes".equals(mode)) return null;
        for (Map.Entry<UUID, Integer> e : picks.entrySet()) if (e.getValue() == box) return e.getKey();
        return null;
    }

    private void pick(UUID id, int choice) {
        // Refuses players outside the game, second picks, clicks at or after pickEnd, and boxes
        // already taken, so a stale clickable button cannot double-book.
        if (!players.contains(id) || picks.containsKey(id) || now() >= pickEnd || takerOf(choice) != null) return;
        picks.put(id, choice);
        pickedAt.put(id, now());
        menus.values().forEach(GameMenu::redraw);
    }

    /** When the last player picked, or null while someone has still to. */
    private Long allPickedAt() {
        // Null until picks reach the player count; after that it is the latest pick time.
        return picks.size() < players.size() ? null : pickedAt.values().stream().max(Long::compare).orElse(null);
    }

    private long reveal() {
        return games().luckRevealSeconds() * 1000L;
    }

    @Override
    public void poll(List<Player> online) {
        Long all = allPickedAt();
        for (UUID id : players) {
            // Shared modes reveal to everyone reveal-seconds after the last pick, the others
            // reveal-seconds after the player's own pick; a player who never picked is not
            // revealed here.
            Long at = shared ? all : pickedAt.get(id);
            if (at == null || now() < at + reveal() || !shown.add(id)) continue;
            GameMenu m = menus.get(id);
            // The redraw switches the own button's lore from the pick note to the effect, now that
            // shown holds the player.
            if (m != null) m.redraw();
            Player p = Bukkit.getPlayer(id);
            if (p == null) continue;
            Hud.title(p, "<primary>" + shows(id, id) + "</primary>", effect(id, id));
            // A positive outcome is sips and plays the fail sound; WIN and 0 play the win sound.
            if (outcome(id) > 0) Sounds.fail(p); else Sounds.win(p);
        }
    }

    @Override
    int outcome(UUID id) {
        Integer pick = picks.get(id);
        int r = rolls.get(id), s = sips();
        if (pick == null) return s;
        return switch (mode) {
            case "wheel" -> r > s ? WIN : r;
            // A six (roll 5) wins; otherwise the face value is capped at sips, so with 3 sips a
            // two drinks 2 and a five drinks 3.
            case "dice" -> r == 5 ? WIN : Math.min(r + 1, s);
            // If draw and card are equal, everyone is spared. Otherwise pick 0 wins when the draw
            // is above the card: card 6 and draw 9 mean pick 0 wins and pick 1 drinks.
            case "high_low" -> r == card ? 0 : (r > card) == (pick == 0) ? WIN : s;
            // The shared roll is the loaded box: its taker drinks and every other picker wins.
            case "boxes" -> pick == r ? s : WIN;
            // In coin and chests, matching the draw wins.
            default -> pick == r ? WIN : s;
        };
    }

    @Override
    Reward prize(UUID id) {
        return "wheel".equals(mode) ? prize : null;
    }

    /** The name of option {@code i}: one line per option, the last one repeated. */
    private String label(UUID viewer, int i) {
        List<String> l = Msg.lines(viewer, "game.luck." + mode + ".options", V.of("n", i + 1));
        // Fewer lines than options reuse the last one: one line and 5 boxes give that line five
        // times, each with its own n.
        return l.get(Math.min(i, l.size() - 1));
    }

    /** What the draw showed the player, as a sentence. */
    private String shows(UUID viewer, UUID id) {
        int r = rolls.get(id);
        String what = switch (mode) {
            case "wheel" -> r == 0 ? Msg.str(viewer, "game.luck.nothing") : r <= sips() ? Msg.sips(viewer, r)
                    : Msg.str(viewer, "challenge.reward." + prize.name().toLowerCase(Locale.ROOT),
                            V.mm("sips", Msg.sips(viewer, ctx.def().give())));
            case "dice", "high_low" -> String.valueOf(r + 1);
            default -> label(viewer, r);
        };
        return Msg.str(viewer, "game.luck." + mode + ".shows", V.mm("what", what));
    }

    private String effect(UUID viewer, UUID id) {
        int o = outcome(id);
        return o == WIN ? Msg.str(viewer, "game.luck.won") : o == 0 ? Msg.str(viewer, "game.luck.spared")
                : Msg.str(viewer, "game.luck.drinks", V.mm("sips", Msg.sips(viewer, o)));
    }

    @Override
    public String status(UUID viewer, UUID who) {
        return shown.contains(who) ? effect(viewer, who)
                : Msg.str(viewer, picks.containsKey(who) ? "game.luck.picked" : "game.luck.choosing");
    }

    @Override
    String line(UUID viewer, UUID id) {
        Integer pick = picks.get(id);
        // Shared modes and chests show the chosen option; wheel and dice show what the player's
        // own draw showed.
        return (pick == null ? Msg.str(viewer, "game.luck.no_pick")
                : shared || "chests".equals(mode) ? label(viewer, pick) : shows(viewer, id))
                + " <dark_gray>→ " + effect(viewer, id);
    }

    @Override
    public String result(UUID viewer) {
        // In shared modes the one draw, read from the first player, leads the result line.
        return (shared && !players.isEmpty() ? shows(viewer, players.get(0)) + " <dark_gray>· " : "") + super.result(viewer);
    }

    @Override
    public long deadline() {
        Long all = allPickedAt();
        // Once everyone has picked, the deadline moves from pickEnd to the last pick plus the
        // reveal delay, which can come earlier.
        return all == null ? pickEnd : all + reveal();
    }

    @Override
    public boolean decided() {
        return false;
    }

    @Override
    public void dropped(UUID id) {
        super.dropped(id);
        // Removing the pick frees the player's box and lets allPickedAt complete without them.
        picks.remove(id);
        pickedAt.remove(id);
        close(id, menus.remove(id));
        menus.values().forEach(GameMenu::redraw);
    }

    @Override
    public boolean reopen(Player p) {
        GameMenu m = menus.get(p.getUniqueId());
        if (m == null) return false;
        m.open();
        return true;
    }

    @Override
    public void stop() {
        super.stop();
        // Clearing menus makes reopen answer false after stop.
        menus.forEach(LuckTracker::close);
        menus.clear();
    }

    private static void close(UUID id, GameMenu m) {
        Player p = Bukkit.getPlayer(id);
        if (m != null && p != null && m.isOpen()) p.closeInventory();
    }
}
