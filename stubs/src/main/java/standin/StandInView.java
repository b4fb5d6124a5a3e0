// Stand-in for Paper's open-inventory view (CraftInventoryView): a top inventory over the player's own.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class StandInView implements InventoryView {
  private final StandInInventory top;
  private final StandInPlayerInventory bottom;
  private final HumanEntity player;

  StandInView(StandInInventory top, StandInPlayerInventory bottom, HumanEntity player) {
    this.top = top;
    this.bottom = bottom;
    this.player = player;
  }

  /** Raw slots of the player's own part start here (the crafting view keeps 5-8 for armor). */
  private int offset() { return top.getType() == InventoryType.CRAFTING ? 9 : top.getSize(); }

  @Override public Inventory getTopInventory() { return top; }
  @Override public HumanEntity getPlayer() { return player; }
  @Override public ItemStack getCursor() { return player.getItemOnCursor(); }
  public int countSlots() { return offset() + 36; }
  public String getTitle() { return Screen.plain(top.title); }

  public Inventory getInventory(int rawSlot) {
    if (rawSlot == OUTSIDE || rawSlot < 0 || rawSlot >= countSlots()) return null;
    return rawSlot < top.getSize() ? top : bottom;
  }

  public int convertSlot(int rawSlot) {
    if (rawSlot < top.getSize()) return rawSlot;
    if (rawSlot < offset()) return 39 - (rawSlot - 5);
    int s = rawSlot - offset();
    return s < 27 ? s + 9 : s - 27;
  }

  public InventoryType.SlotType getSlotType(int slot) {
    if (slot < 0 || slot >= countSlots()) return InventoryType.SlotType.OUTSIDE;
    if (slot < top.getSize()) {
      // Every top slot of any other view counts as CONTAINER in this stub, while Bukkit reports
      // RESULT, FUEL and the like for furnace and workstation slots.
      if (top.getType() != InventoryType.CRAFTING) return InventoryType.SlotType.CONTAINER;
      return slot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
    }
    if (slot < offset()) return InventoryType.SlotType.ARMOR;
    return slot - offset() >= 27 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
  }

  @Override
  public ItemStack getItem(int slot) {
    Inventory inv = getInventory(slot);
    return inv == null ? null : inv.getItem(convertSlot(slot));
  }
}
