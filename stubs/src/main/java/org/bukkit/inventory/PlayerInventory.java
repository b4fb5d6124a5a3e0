// Stand-in for Paper's org.bukkit.inventory.PlayerInventory (the real API is not served here).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
  ItemStack getHelmet();
  void setHelmet(ItemStack helmet);
  ItemStack getItemInMainHand();
  int getHeldItemSlot();
}
