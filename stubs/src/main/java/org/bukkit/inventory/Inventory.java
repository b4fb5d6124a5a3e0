// Stand-in for Paper's org.bukkit.inventory.Inventory (the real API is not served here).
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
  int getSize();
  ItemStack getItem(int index);
  void setItem(int index, ItemStack item);
  HashMap<Integer, ItemStack> addItem(ItemStack... items);
  ItemStack[] getContents();
  boolean contains(Material material);
  int first(Material material);
  boolean isEmpty();
  void remove(Material material);
  void clear(int index);
  void clear();
  List<HumanEntity> getViewers();
  InventoryType getType();
  InventoryHolder getHolder();
  InventoryHolder getHolder(boolean useSnapshot);
}
