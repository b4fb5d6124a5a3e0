// Stand-in for Paper's org.bukkit.block.data.BlockData (the real API is not served here).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
  Material getMaterial();
  BlockData clone();
}
