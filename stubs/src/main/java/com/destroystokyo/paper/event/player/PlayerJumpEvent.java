// Stand-in for Paper's com.destroystokyo.paper.event.player.PlayerJumpEvent (the real API is not served here).
package com.destroystokyo.paper.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class PlayerJumpEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }

  /**
   * Ignores from and to, which Paper's event keeps and returns through getFrom and getTo.
   */
  public PlayerJumpEvent(Player player, Location from, Location to) { super(player); }
}
