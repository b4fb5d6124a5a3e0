// Stand-in for Paper's org.bukkit.entity.Entity (the real API is not served here).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Holds only a few of Paper's Entity methods.
 */
public interface Entity extends CommandSender {
  Location getLocation();
  World getWorld();
  boolean teleport(Location location);
  UUID getUniqueId();
  EntityType getType();
  boolean isDead();
  void remove();
  void setFireTicks(int ticks);
  void setFreezeTicks(int ticks);
  void setFallDistance(float distance);
  boolean isInsideVehicle();
  boolean leaveVehicle();
  boolean eject();
}
