package dev.obreren.prost.menu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/** Sends clicks in a {@link Menu} to it and keeps its items in place. */
public final class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder(false) instanceof Menu m)) return;
        e.setCancelled(true);
        m.click(e);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        int size = e.getInventory().getSize();
        if (e.getInventory().getHolder(false) instanceof Menu
                && e.getRawSlots().stream().anyMatch(s -> s < size)) e.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory().getHolder(false) instanceof Menu m) m.closed();
    }
}
