// Stand-in for Paper's org.bukkit.inventory.Recipe (the real API is not served here).
package org.bukkit.inventory;

public interface Recipe {
  ItemStack getResult();
}
