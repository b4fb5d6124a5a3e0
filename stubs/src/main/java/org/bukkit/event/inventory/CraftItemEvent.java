// Stand-in for Paper's org.bukkit.event.inventory.CraftItemEvent (the real API is not served here).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
  private final Recipe recipe;

  public CraftItemEvent(Recipe recipe, InventoryView what, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
    super(what, type, slot, click, action);
    this.recipe = recipe;
  }

  public Recipe getRecipe() { return recipe; }
}
