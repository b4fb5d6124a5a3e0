/*
 * Shows rules as paper items, 28 to a page in a 54-slot inventory, with previous and next buttons
 * that change the page and call render(). Clicking an entry closes the inventory and passes that
 * rule's index in the full list to the picked callback. When an ownRule callback is given, the
 * title is the picking one and a book button runs that callback instead.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.i18n.V;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** Paged list of rules, reused for both picking and replacing one. */
public final class RulesMenu extends Menu {

    /**
     * Slots of the four middle rows, columns two to eight, filled in order; the array's length
     * sets the page size, so page 1 starts at rule 28.
     */
    private static final int[] CONTENT = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    private final List<Rule> rules;
    private final Consumer<Integer> picked;
    private final Runnable ownRule;
    private int page;

    public RulesMenu(ProstPlugin plugin, Player viewer, List<Rule> rules,
                     Consumer<Integer> picked, Runnable ownRule) {
        super(plugin, viewer);
        this.rules = rules;
        this.picked = picked;
        this.ownRule = ownRule;
    }

    @Override protected int size() { return 54; }

    @Override protected String title() {
        return text(ownRule == null ? "menu.rules.title_replace" : "menu.rules.title_pick");
    }

    @Override
    protected void draw() {
        int from = page * CONTENT.length;
        // Stops at the list's end: with 30 rules, page 1 fills only slots 10 and 11, with rules 28
        // and 29.
        for (int i = 0; i < CONTENT.length && from + i < rules.size(); i++) {
            int index = from + i;
            set(CONTENT[i],
                    Items.item(Material.PAPER,
                            text("menu.rules.entry", V.of("text", rules.get(index).text(lang))), List.of()),
                    event -> {
                        viewer.closeInventory();
                        picked.accept(index);
                    });
        }
        if (page > 0) {
            set(46, Items.item(Material.PAPER, "<gray>" + text("menu.rules.previous"), List.of()),
                    event -> { page--; render(); });
        }
        // Next appears only if rules remain past this page: with 30 rules, page 0 gives 28 < 30
        // and shows it, while page 1 gives 56 and does not.
        if (from + CONTENT.length < rules.size()) {
            set(52, Items.item(Material.PAPER, "<gray>" + text("menu.rules.next"), List.of()),
                    event -> { page++; render(); });
        }
        if (ownRule != null) {
            set(49, Items.item(Material.WRITABLE_BOOK, "<hl>" + text("menu.rules.own"),
                    lines("menu.rules.own_lore")), event -> {
                viewer.closeInventory();
                ownRule.run();
            });
        }
    }
}
