// Stand-in for Paper's org.bukkit.event.enchantment.EnchantItemEvent (the real API is not served here).
package org.bukkit.event.enchantment;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends InventoryEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final Player enchanter;

  /**
   * Table, item and level are discarded here, while Bukkit keeps them for getEnchantBlock, getItem
   * and getExpLevelCost.
   */
  public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level) {
    super(view);
    this.enchanter = enchanter;
  }

  public Player getEnchanter() { return enchanter; }
}
