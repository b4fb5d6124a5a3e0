// Stand-in for Paper's org.bukkit.event.player.PlayerFishEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final State state;

  /**
   * The caught entity is discarded; Bukkit keeps it for getCaught.
   */
  public PlayerFishEvent(Player player, Entity entity, State state) {
    super(player);
    this.state = state;
  }

  public State getState() { return state; }

  public enum State { CAUGHT_FISH }
}
