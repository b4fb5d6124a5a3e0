// Stand-in for Paper's org.bukkit.inventory.InventoryView (the real API is not served here).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {
  int OUTSIDE = -999;

  Inventory getTopInventory();
  HumanEntity getPlayer();
  InventoryType getType();
  void setItem(int slot, ItemStack item);
  ItemStack getItem(int slot);
  ItemStack getCursor();
  Inventory getInventory(int rawSlot);
  int convertSlot(int rawSlot);
  InventoryType.SlotType getSlotType(int slot);
  void close();
  int countSlots();
  Component title();
  String getTitle();
}
