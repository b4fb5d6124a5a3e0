package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;

import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Allgemeines Menü, dessen Inhalt von außen gezeichnet wird:
 * {@link #button} setzt einen Knopf mit einem {@code Runnable},
 * {@link #redraw} zeichnet neu.
 */
public final class GameMenu extends Menu {

    private static final int SIZE = 27;

    private final String titleKey;
    private final Consumer<GameMenu> content;

    public GameMenu(ProstPlugin plugin, Player viewer,
                    String titleKey, Consumer<GameMenu> content) {
        super(plugin, viewer);
        this.titleKey = titleKey;
        this.content = content;
    }

    @Override protected int size() { return SIZE; }

    @Override protected String title() { return text(titleKey); }

    @Override protected void draw() { content.accept(this); }

    /** Knopf mit direktem Klick-Handler; {@code null} macht ihn tot. */
    public void button(int slot, ItemStack icon, Runnable action) {
        set(slot, icon, action == null ? null : e -> action.run());
    }

    /** Neu zeichnen, wenn das Menü noch offen ist; sonst passiert nichts. */
    public void redraw() {
        if (isOpen()) render();
    }
}
