/*
 * Builds a 54-slot stats screen for one player: their head with their own counts, and three boards
 * of sips drunk, sips given and wins. The constructor is private, so the menu comes only from
 * load. load fetches the player's row and then each board in turn, starting each request inside
 * the previous callback, and opens the menu with all four results. The board items have no click
 * action, and back leads to the main menu.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.storage.StatsField;
import dev.obreren.prost.storage.StatsRow;
import dev.obreren.prost.storage.StatsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A player's stats: their own figures and the three boards. */
public final class StatsMenu extends Menu {

    private final UUID target;
    private final String name;
    /**
     * Null when the store returned no row for the target.
     */
    private final StatsRow row;
    private final List<StatsRow> drunk;
    private final List<StatsRow> given;
    private final List<StatsRow> won;

    private StatsMenu(ProstPlugin plugin, Player viewer, UUID target, String name,
                      StatsRow row, List<StatsRow> drunk, List<StatsRow> given, List<StatsRow> won) {
        super(plugin, viewer);
        this.target = target;
        this.name = name;
        this.row = row;
        this.drunk = drunk;
        this.given = given;
        this.won = won;
    }

    /** Loads the player's row and the three boards, then opens the menu if the viewer is still online. */
    public static void load(ProstPlugin plugin, Player viewer, UUID target, String name) {
        StatsStore s = plugin.stats();
        s.row(target, row -> s.top(StatsField.DRUNK, drunk -> s.top(StatsField.GIVEN, given -> s.top(StatsField.WON, won -> {
            // The viewer may have left while the data loaded; in that case nothing is opened.
            if (viewer.isOnline()) {
                new StatsMenu(plugin, viewer, target, name, row, drunk, given, won).open();
            }
        }))));
    }

    @Override protected int size() { return 54; }

    @Override protected String title() { return text("menu.stats.title"); }

    @Override protected Menu back() { return new MainMenu(plugin, viewer); }

    @Override
    protected void draw() {
        // A null row takes the menu.stats.never lines instead of the nine counts.
        List<String> lore = row == null
                ? lines("menu.stats.never")
                : lines("menu.stats.numbers",
                V.of("drunk", row.drunk()), V.of("water", row.water()),
                V.of("given", row.given()), V.of("won", row.won()), V.of("lost", row.lost()),
                V.of("roulette", row.roulette()), V.of("jokers", row.jokers()),
                V.of("rules", row.rules()), V.of("rounds", row.rounds()));
        set(13, Items.head(target, text("menu.stats.player", V.of("name", name)), lore), null);

        set(29, board(Material.HONEY_BOTTLE, "menu.stats.most_sips", drunk, StatsField.DRUNK), null);
        set(31, board(Material.CAKE, "menu.stats.most_generous", given, StatsField.GIVEN), null);
        set(33, board(Material.GOLDEN_APPLE, "menu.stats.most_wins", won, StatsField.WON), null);
    }

    /**
     * Turns a board's rows into lore lines numbered from place 1 in list order, reading the count
     * that matches field; WON and any other field read won().
     */
    private ItemStack board(Material icon, String titleKey, List<StatsRow> rows, StatsField field) {
        List<String> lore = new ArrayList<>();
        int place = 1;
        for (StatsRow r : rows) {
            int value = switch (field) {
                case DRUNK -> r.drunk();
                case GIVEN -> r.given();
                default -> r.won();
            };
            lore.add(text("menu.stats.entry", V.of("place", place++), V.of("name", r.name()), V.of("value", value)));
        }
        // An empty board still gets lore, the menu.stats.empty lines.
        if (lore.isEmpty()) lore.addAll(lines("menu.stats.empty"));
        return Items.item(icon, "<hl>" + text(titleKey), lore);
    }
}
