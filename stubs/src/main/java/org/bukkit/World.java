// Stand-in for Paper's org.bukkit.World (the real API is not served here).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.inventory.ItemStack;

/**
 * Declares only a handful of the methods that Paper's World offers.
 */
public interface World {
  String getName();
  UUID getUID();
  Environment getEnvironment();
  long getTime();
  void setTime(long time);
  boolean hasStorm();
  void setStorm(boolean hasStorm);
  boolean isThundering();
  void setThundering(boolean thundering);
  Block getBlockAt(int x, int y, int z);
  Block getBlockAt(Location location);
  boolean isChunkLoaded(int x, int z);
  <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
  Item dropItem(Location location, ItemStack item);
  Collection<GeneratedStructure> getStructures(int x, int z);

  enum Environment {
    NORMAL, NETHER, THE_END, CUSTOM
  }
}
