// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent (the real API is not served here).
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private final ClickType click;
  private final int rawSlot;
  private final int hotbarKey;

  public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
    this(view, type, slot, click, action, -1);
  }

  /**
   * Slot type and action are discarded, and the slot is kept only as the raw slot; Bukkit also
   * converts it with convertSlot for getSlot.
   */
  public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action, int key) {
    super(view);
    this.hotbarKey = key;
    this.rawSlot = slot;
    this.click = click;
  }

  public ItemStack getCursor() { return getView().getCursor(); }

  public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
  public boolean isRightClick() { return click.isRightClick(); }
  public boolean isLeftClick() { return click.isLeftClick(); }
  public int getRawSlot() { return rawSlot; }
  public int getHotbarButton() { return hotbarKey; }
}
