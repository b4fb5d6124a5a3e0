// Stand-in for Paper's io.papermc.paper.event.player.PlayerTradeEvent (the real API is not served here).
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerTradeEvent extends PlayerPurchaseEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  public PlayerTradeEvent(Player player) { super(player); }
}
