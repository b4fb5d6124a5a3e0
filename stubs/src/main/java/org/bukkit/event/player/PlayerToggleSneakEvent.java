// Stand-in for Paper's org.bukkit.event.player.PlayerToggleSneakEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerToggleSneakEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final boolean isSneaking;

  public PlayerToggleSneakEvent(Player player, boolean isSneaking) {
    super(player);
    this.isSneaking = isSneaking;
  }

  public boolean isSneaking() { return isSneaking; }
}
