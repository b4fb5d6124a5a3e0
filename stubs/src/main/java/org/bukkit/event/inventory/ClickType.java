// Stand-in for Paper's org.bukkit.event.inventory.ClickType (the real API is not served here).
package org.bukkit.event.inventory;

public enum ClickType {
  LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DOUBLE_CLICK, CREATIVE;

  public boolean isRightClick() { return this == RIGHT || this == SHIFT_RIGHT; }

  public boolean isLeftClick() { return this == LEFT || this == SHIFT_LEFT || this == DOUBLE_CLICK || this == CREATIVE; }
}
