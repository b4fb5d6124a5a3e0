// Stand-in for Paper's org.bukkit.Location (the real API is not served here).
package org.bukkit;

import java.util.Objects;
import org.bukkit.block.Block;

public class Location implements Cloneable {
  private World world;
  private double x, y, z;
  private float yaw, pitch;

  public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }

  public Location(World world, double x, double y, double z, float yaw, float pitch) {
    this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
  }

  public World getWorld() { return world; }
  public boolean isWorldLoaded() { return world != null && Bukkit.getWorld(world.getUID()) != null; }
  public boolean isChunkLoaded() { return world.isChunkLoaded(getBlockX() >> 4, getBlockZ() >> 4); }
  public Block getBlock() { return world.getBlockAt(this); }
  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }
  public void setY(double y) { this.y = y; }
  public float getYaw() { return yaw; }
  public float getPitch() { return pitch; }
  public void setYaw(float yaw) { this.yaw = yaw; }
  public void setPitch(float pitch) { this.pitch = pitch; }
  public int getBlockX() { return locToBlock(x); }
  public int getBlockY() { return locToBlock(y); }
  public int getBlockZ() { return locToBlock(z); }
  public static int locToBlock(double loc) { return (int) Math.floor(loc); }

  public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }
  public Location subtract(double x, double y, double z) { return add(-x, -y, -z); }

  public double distance(Location o) {
    // Two locations with null worlds pass here and get a distance, while Paper throws for a null
    // world.
    if (o == null || o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
    return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
  }

  @Override
  public Location clone() {
    try {
      return (Location) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new Error(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    // Coordinates compare with ==, so NaN never matches and 0.0 matches -0.0, while Paper compares
    // bit patterns.
    return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
  }

  @Override
  public int hashCode() { return Objects.hash(world == null ? null : world.getName(), x, y, z, yaw, pitch); }

  @Override
  public String toString() {
    return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
  }
}
