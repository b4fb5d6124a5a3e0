// Stand-in for Paper's org.bukkit.event.player.PlayerJoinEvent (the real API is not served here).
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerJoinEvent extends PlayerEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  public PlayerJoinEvent(Player playerJoined, Component joinMessage) {
    super(playerJoined);
  }
}
