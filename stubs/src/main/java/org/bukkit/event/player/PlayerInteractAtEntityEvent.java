// Stand-in for Paper's org.bukkit.event.player.PlayerInteractAtEntityEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity) { super(who, clickedEntity); }
}
