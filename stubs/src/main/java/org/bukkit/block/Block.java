// Stand-in for Paper's org.bukkit.block.Block (the real API is not served here).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
  Material getType();
  void setType(Material type);
  BlockData getBlockData();
  World getWorld();
  int getX();
  int getY();
  int getZ();
  Location getLocation();
  Block getRelative(BlockFace face);
  Block getRelative(BlockFace face, int distance);
  boolean isSolid();
  Biome getBiome();
  void setBiome(Biome bio);
}
