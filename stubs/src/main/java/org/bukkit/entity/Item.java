// Stand-in for Paper's org.bukkit.entity.Item (the real API is not served here).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
  ItemStack getItemStack();
}
