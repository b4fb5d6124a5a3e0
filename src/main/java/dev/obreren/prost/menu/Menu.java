package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.ui.Sounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Grundgestell der Kisten-Oberflächen: füllt die Kiste mit Platzhaltern,
 * lässt die Unterklasse zeichnen und ordnet Klicks den gesetzten Aktionen zu.
 *
 * <p>Mit einer Frist zählt oben in der Mitte eine Uhr herunter. Unten links
 * sitzt der Zurück-Knopf (falls vorhanden), unten rechts der Schließen-Knopf.</p>
 */
public abstract class Menu implements InventoryHolder {

    private static final int CLOCK_SLOT = 4;   // die Mitte der oberen Reihe
    private static final long CLOCK_TICKS = 20L;

    protected final ProstPlugin plugin;
    protected final Player viewer;
    protected final String lang;

    private final Map<Integer, Consumer<InventoryClickEvent>> actions = new HashMap<>();
    private Inventory inv;

    /** Frist in Millisekunden; ein Wert größer 0 zeigt die Uhr an. */
    private long deadline;
    private BukkitTask clock;

    Menu(ProstPlugin plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.lang = Msg.lang(viewer.getUniqueId());
    }

    protected abstract int size();

    protected abstract String title();

    /** Zeichnet den Inhalt der Kiste. */
    protected abstract void draw();

    /** Wohin der Block unten links führt; {@code null} versteckt ihn. */
    protected Menu back() { return null; }

    /** Wird nach dem Schließen aufgerufen. */
    protected void closed() {}

    /** Setzt die Frist für die Uhr. */
    public final Menu until(long deadlineMs) {
        this.deadline = deadlineMs;
        return this;
    }

    /** Baut die Kiste und öffnet sie für den Spieler. */
    public final void open() {
        inv = Bukkit.createInventory(this, size(),
                Msg.mm("<primary>» " + title() + "</primary>"));
        render();
        viewer.openInventory(inv);
        Sounds.open(viewer);
        // Nur eine Uhr, auch wenn das Menü erneut geöffnet wird.
        if (deadline > 0 && clock == null) {
            clock = Bukkit.getScheduler().runTaskTimer(plugin, this::tickClock,
                    CLOCK_TICKS, CLOCK_TICKS);
        }
    }

    public final boolean isOpen() {
        if (!viewer.isOnline()) return false;
        Inventory top = viewer.getOpenInventory().getTopInventory();
        return top != null && top.getHolder(false) == this;
    }

    private void tickClock() {
        if (!isOpen()) {
            clock.cancel();
            clock = null;
            return;
        }
        if (deadline > 0) inv.setItem(CLOCK_SLOT, clockItem());
    }

    private ItemStack clockItem() {
        long seconds = Math.max(0, (deadline - System.currentTimeMillis() + 999) / 1000);
        return Items.item(Material.CLOCK,
                text("menu.common.clock", V.of("seconds", seconds)),
                lines("menu.common.clock_lore"));
    }

    /** Zeichnet die Kiste neu — nach Klicks, damit Köpfe und Knöpfe stimmen. */
    final void render() {
        actions.clear();
        for (int i = 0; i < size(); i++) inv.setItem(i, Items.filler());
        if (deadline > 0) inv.setItem(CLOCK_SLOT, clockItem());
        draw();
        Menu b = back();
        if (b != null) {
            set(size() - 9, Items.item(Material.ARROW, "<gray>" + text("menu.common.back"), List.of()),
                    e -> b.open());
        }
        set(size() - 1, Items.item(Material.BARRIER, "<err>" + text("menu.common.close"), List.of()),
                e -> viewer.closeInventory());
    }

    /** Block setzen samt Klick-Ziel; {@code null} setzt ihn ohne Klick-Ziel. */
    protected final void set(int slot, ItemStack item, Consumer<InventoryClickEvent> action) {
        inv.setItem(slot, item);
        if (action != null) actions.put(slot, action);
        else actions.remove(slot);
    }

    final void click(InventoryClickEvent e) {
        Consumer<InventoryClickEvent> action = actions.get(e.getRawSlot());
        if (action == null) return;
        Sounds.click(viewer);
        action.accept(e);
    }

    /** Text in der Sprache des Spielers, dem die Kiste gehört. */
    protected final String text(String key, V... vars) {
        return Msg.str(viewer.getUniqueId(), key, vars);
    }

    protected final List<String> lines(String key, V... vars) {
        return Msg.lines(viewer.getUniqueId(), key, vars);
    }

    @Override
    public Inventory getInventory() { return inv; }
}
