package dev.obreren.prost.tracker;

import dev.obreren.prost.ProstPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The hot potato of the potato game: a baked potato marked by its name,
 * which a colour makes impossible to forge on an anvil. It never leaves its
 * holder except through the game.
 */
public final class Potatoes implements Listener {

    private static final Component MARK = Component.text("Hot Potato", NamedTextColor.GOLD)
            .decoration(TextDecoration.ITALIC, false);

    public Potatoes(ProstPlugin plugin) {}

    /** A new hot potato. */
    ItemStack make() {
        ItemStack it = new ItemStack(Material.BAKED_POTATO);
        it.editMeta(m -> m.displayName(MARK));
        return it;
    }

    boolean is(ItemStack it) {
        return it != null && it.getType() == Material.BAKED_POTATO && it.hasItemMeta()
                && MARK.equals(it.getItemMeta().displayName());
    }

    /** Removes potatoes lying in the worlds. */
    public void sweepWorlds() {
        for (World w : Bukkit.getWorlds())
            for (Item item : w.getEntitiesByClass(Item.class)) if (is(item.getItemStack())) item.remove();
    }

    /** Takes every potato from the player, the one on the cursor too. */
    public void removeFrom(Player p) {
        Inventory inv = p.getInventory();
        ItemStack[] all = inv.getContents();
        for (int i = 0; i < all.length; i++) if (is(all[i])) inv.setItem(i, null);
        if (is(p.getItemOnCursor())) p.setItemOnCursor(null);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) { removeFrom(e.getPlayer()); }

    @EventHandler(ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent e) {
        if (is(e.getItemDrop().getItemStack())) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onEat(PlayerItemConsumeEvent e) {
        if (is(e.getItem())) e.setCancelled(true);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) { e.getDrops().removeIf(this::is); }

    /** No potato goes into a chest or any other inventory than the player's own. */
    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        if (e.getInventory().getType() == InventoryType.CRAFTING) return;
        ItemStack swapped = e.getHotbarButton() < 0 ? null : e.getWhoClicked().getInventory().getItem(e.getHotbarButton());
        if (is(e.getCurrentItem()) || is(e.getCursor()) || is(swapped)) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory().getType() != InventoryType.CRAFTING && is(e.getOldCursor())) e.setCancelled(true);
    }
}
