// Stand-in for Paper's org.bukkit.inventory.InventoryView (the real API is not served here).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
  int OUTSIDE = -999;

  Inventory getTopInventory();
  HumanEntity getPlayer();
  ItemStack getItem(int slot);
  ItemStack getCursor();
}
