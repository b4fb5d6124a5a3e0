// Stand-in for Paper's io.papermc.paper.event.player.PlayerPurchaseEvent (the real API is not served here).
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public abstract class PlayerPurchaseEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }

  public PlayerPurchaseEvent(Player player) { super(player); }
}
