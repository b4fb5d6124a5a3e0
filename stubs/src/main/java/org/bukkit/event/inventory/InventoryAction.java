// Stand-in for Paper's org.bukkit.event.inventory.InventoryAction (the real API is not served here).
package org.bukkit.event.inventory;

public enum InventoryAction {
  NOTHING, PICKUP_ALL, PICKUP_HALF
}
