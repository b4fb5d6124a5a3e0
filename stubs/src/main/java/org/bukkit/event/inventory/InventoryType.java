// Stand-in for Paper's org.bukkit.event.inventory.InventoryType (the real API is not served here).
package org.bukkit.event.inventory;

public enum InventoryType {
  CHEST, PLAYER, CRAFTING;

  public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
