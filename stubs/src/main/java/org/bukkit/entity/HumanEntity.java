// Stand-in for Paper's org.bukkit.entity.HumanEntity (the real API is not served here).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Unlike Paper's HumanEntity, this one does not extend AnimalTamer.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {
  @Override
  PlayerInventory getInventory();
  InventoryView getOpenInventory();
  InventoryView openInventory(Inventory inventory);
  void closeInventory();
  ItemStack getItemOnCursor();
  void setItemOnCursor(ItemStack item);
  GameMode getGameMode();
  int getFoodLevel();
}
