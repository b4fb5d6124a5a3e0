// Stand-in for Paper's inventories (CraftInventory): slots of item stacks, a holder and a title.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
  private final ItemStack[] items;
  private final InventoryHolder holder;
  private final InventoryType type;
  final Component title;
  final List<HumanEntity> viewers = new ArrayList<>();

  public StandInInventory(InventoryHolder holder, InventoryType type, int size, Component title) {
    if (type == InventoryType.CHEST && (size < 9 || size > 54 || size % 9 != 0)) {
      throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
    }
    this.items = new ItemStack[size];
    this.holder = holder;
    this.type = type;
    this.title = title;
  }

  /** Slots addItem fills: all but a player's armor and off hand. */
  int storageSize() { return items.length; }

  static boolean empty(ItemStack s) { return s == null || s.isEmpty(); }

  @Override public int getSize() { return items.length; }
  @Override public ItemStack getItem(int index) { return items[index]; }
  /**
   * The caller's stack object itself goes into the slot, so later changes to it show there,
   * whereas Paper stores a copy.
   */
  @Override public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item; }
  @Override public ItemStack[] getContents() { return items.clone(); }
  @Override public InventoryType getType() { return type; }
  @Override public InventoryHolder getHolder(boolean useSnapshot) { return holder; }
  @Override public Iterator<ItemStack> iterator() { return Arrays.asList(items).iterator(); }
  @Override public void clear(int index) { items[index] = null; }
  @Override public void clear() { Arrays.fill(items, null); }

  @Override
  public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int i = 0; i < add.length; i++) {
      int amount = add[i].getAmount();
      for (int s = 0; s < storageSize() && amount > 0; s++) {
        if (items[s] != null && items[s].isSimilar(add[i])) {
          int put = Math.min(amount, items[s].getMaxStackSize() - items[s].getAmount());
          if (put > 0) { items[s].setAmount(items[s].getAmount() + put); amount -= put; }
        }
      }
      for (int s = 0; s < storageSize() && amount > 0; s++) {
        if (items[s] == null) {
          ItemStack c = add[i].clone();
          c.setAmount(Math.min(amount, c.getMaxStackSize()));
          items[s] = c;
          amount -= c.getAmount();
        }
      }
      if (amount > 0) {
        ItemStack rest = add[i].clone();
        rest.setAmount(amount);
        left.put(i, rest);
      }
    }
    return left;
  }
}
