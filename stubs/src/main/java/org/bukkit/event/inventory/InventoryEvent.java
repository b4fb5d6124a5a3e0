// Stand-in for Paper's org.bukkit.event.inventory.InventoryEvent (the real API is not served here).
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryEvent extends Event {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  protected InventoryView transaction;

  public InventoryEvent(InventoryView transaction) { this.transaction = transaction; }

  public Inventory getInventory() { return transaction.getTopInventory(); }
  public InventoryView getView() { return transaction; }
}
