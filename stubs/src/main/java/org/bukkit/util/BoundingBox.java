// Stand-in for Paper's org.bukkit.util.BoundingBox (the real API is not served here).
package org.bukkit.util;

public class BoundingBox {
  private final double minX, minY, minZ, maxX, maxY, maxZ;

  public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
    minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
    maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
  }

  public double getMinX() { return minX; }
  public double getMinZ() { return minZ; }
  public double getMaxX() { return maxX; }
  public double getMaxZ() { return maxZ; }

  /** Min inclusive, max exclusive, as in Paper. */
  public boolean contains(double x, double y, double z) {
    return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
  }
}
