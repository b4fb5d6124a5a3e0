// Stand-in for Paper's block (CraftBlock): a position in a StandInWorld.
package standin;

import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public final class StandInBlock implements Block {
  private final StandInWorld world;
  private final int x, y, z;

  StandInBlock(StandInWorld world, int x, int y, int z) {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override public Material getType() { return world.type(x, y, z); }
  @Override public void setType(Material type) { world.type(x, y, z, type); }
  @Override public World getWorld() { return world; }
  @Override public int getX() { return x; }
  @Override public int getY() { return y; }
  @Override public int getZ() { return z; }
  @Override public Location getLocation() { return new Location(world, x, y, z); }
  @Override public Block getRelative(BlockFace face) { return getRelative(face, 1); }
  @Override public Block getRelative(BlockFace face, int d) { return getRelative(face.getModX() * d, face.getModY() * d, face.getModZ() * d); }
  public Block getRelative(int dx, int dy, int dz) { return new StandInBlock(world, x + dx, y + dy, z + dz); }
  @Override public boolean isSolid() { return getType().isSolid(); }
  @Override public Biome getBiome() { return world.getBiome(x, y, z); }
  @Override public void setBiome(Biome bio) { world.setBiome(x, y, z, bio); }

  /**
   * This gives a new empty BlockData with no tie to the block's type, unlike Paper, where it
   * describes the block's material and state.
   */
  @Override
  public BlockData getBlockData() { return new BlockData() {}; }

  @Override
  public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }

  @Override
  public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

  @Override
  public String toString() { return "StandInBlock{" + world.getName() + " " + x + "," + y + "," + z + "=" + getType() + "}"; }
}
