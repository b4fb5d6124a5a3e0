// Stand-in for Paper's org.bukkit.event.player.PlayerMoveEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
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
   * Both ends are final here; Bukkit lets listeners change them through setFrom and setTo.
   */
  private final Location from;
  private final Location to;

  public PlayerMoveEvent(Player player, Location from, Location to) {
    super(player);
    this.from = from;
    this.to = to;
  }

  public Location getTo() { return to; }

  public boolean hasChangedPosition() {
    return from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ() || from.getWorld() != to.getWorld();
  }
}
