// Stand-in for Paper's org.bukkit.event.player.PlayerRespawnEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerRespawnEvent extends PlayerEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private Location respawnLocation;

  public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn) {
    super(respawnPlayer);
    this.respawnLocation = respawnLocation;
  }

  public Location getRespawnLocation() { return respawnLocation; }

  /**
   * Accepts null or a location without a world, which Bukkit rejects with an
   * IllegalArgumentException.
   */
  public void setRespawnLocation(Location respawnLocation) { this.respawnLocation = respawnLocation; }

}
