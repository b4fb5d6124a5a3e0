// Stand-in for Paper's org.bukkit.event.player.PlayerItemConsumeEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final ItemStack item;

  public PlayerItemConsumeEvent(Player player, ItemStack item) {
    super(player);
    this.item = item;
  }

  public ItemStack getItem() { return item.clone(); }
}
