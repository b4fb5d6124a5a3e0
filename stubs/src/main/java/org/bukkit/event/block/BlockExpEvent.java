// Stand-in for Paper's org.bukkit.event.block.BlockExpEvent (the real API is not served here).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

public class BlockExpEvent extends BlockEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  public BlockExpEvent(Block block, int exp) { super(block); }
}
