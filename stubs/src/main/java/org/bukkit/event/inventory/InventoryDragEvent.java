// Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent (the real API is not served here).
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private final Map<Integer, ItemStack> addedItems;
  private final ItemStack oldCursor;

  /**
   * newCursor and the right-click flag are discarded; Bukkit keeps them for getCursor and getType.
   */
  public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
    super(what);
    this.oldCursor = oldCursor;
    this.addedItems = slots;
  }

  public Set<Integer> getRawSlots() { return addedItems.keySet(); }
  public ItemStack getOldCursor() { return oldCursor.clone(); }
}
