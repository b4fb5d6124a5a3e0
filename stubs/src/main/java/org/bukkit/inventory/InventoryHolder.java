// Stand-in for Paper's org.bukkit.inventory.InventoryHolder (the real API is not served here).
package org.bukkit.inventory;

public interface InventoryHolder {
  Inventory getInventory();
}
