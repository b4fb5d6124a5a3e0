package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Allgemeines Auswahlmenü mit bis zu neun Optionen in der mittleren Reihe.
 * Ein Klick schließt das Menü und führt die gewählte Option aus.
 */
public final class ChoiceMenu extends Menu {

    /** Eine Auswahl: Anzeige und was beim Klick passiert (nach dem Schließen). */
    public record Option(ItemStack icon, Runnable action) {}

    private static final int SPACED_MAX = 4;   // bis zu 4 Optionen großzügig verteilt

    private final String titleKey;
    private final List<Option> options;

    public ChoiceMenu(ProstPlugin plugin, Player viewer,
                      String titleKey, List<Option> options) {
        super(plugin, viewer);
        this.titleKey = titleKey;
        this.options = options;
    }

    @Override protected int size() { return 27; }

    @Override protected String title() { return text(titleKey); }

    @Override
    protected void draw() {
        int n = Math.min(options.size(), 9);
        for (int i = 0; i < n; i++) {
            // wenige Optionen mit Lücken verteilen, viele dicht um die Mitte
            int slot = n <= SPACED_MAX
                    ? 13 - (n - 1) + 2 * i
                    : 9 + (9 - n) / 2 + i;
            Option o = options.get(i);
            set(slot, o.icon(), e -> {
                viewer.closeInventory();
                o.action().run();
            });
        }
    }
}
