// Stand-in for Paper's org.bukkit.event.inventory.InventoryCloseEvent (the real API is not served here).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  public InventoryCloseEvent(InventoryView transaction) { super(transaction); }
}
