// Stand-in for Paper's org.bukkit.block.data.Waterlogged (the real API is not served here).
package org.bukkit.block.data;

public interface Waterlogged extends BlockData {
  boolean isWaterlogged();
}
