// Stand-in for Paper's org.bukkit.inventory.Inventory (the real API is not served here).
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
  int getSize();
  ItemStack getItem(int index);
  void setItem(int index, ItemStack item);
  HashMap<Integer, ItemStack> addItem(ItemStack... items);
  ItemStack[] getContents();
  void clear(int index);
  void clear();
  InventoryType getType();
  InventoryHolder getHolder(boolean useSnapshot);
}
