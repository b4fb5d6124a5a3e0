// Stand-in for Paper's org.bukkit.block.data.BlockData (the real API is not served here).
package org.bukkit.block.data;

public interface BlockData extends Cloneable {}
