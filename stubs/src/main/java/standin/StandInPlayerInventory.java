// Stand-in for Paper's player inventory (CraftInventoryPlayer): 36 slots, armor 36-39 (helmet 39), off hand 40; slot 0 held.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
  private static final int HELMET = 39;
  /**
   * Fixed at slot 0 here; in Paper it follows the player's hotbar selection.
   */
  private final int held = 0;

  StandInPlayerInventory(HumanEntity owner) { super(owner, InventoryType.PLAYER, 41, Component.text("Inventory")); }

  @Override int storageSize() { return 36; }
  @Override public ItemStack getHelmet() { return getItem(HELMET); }
  @Override public void setHelmet(ItemStack helmet) { setItem(HELMET, helmet); }
  @Override public ItemStack getItemInMainHand() { return getItem(held) == null ? new ItemStack(org.bukkit.Material.AIR, 0) : getItem(held); }
  @Override public int getHeldItemSlot() { return held; }
}
