// Stand-in for Paper's org.bukkit.event.player.PlayerInteractEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private Result useClickedBlock;
  private Result useItemInHand;

  /**
   * Action, item, block and face are discarded; Bukkit keeps them for getAction, getItem,
   * getClickedBlock and getBlockFace.
   */
  public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
    super(who);
    useItemInHand = Result.DEFAULT;
    useClickedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
  }

  public Result useInteractedBlock() { return useClickedBlock; }
  public void setUseInteractedBlock(Result use) { useClickedBlock = use; }
  public Result useItemInHand() { return useItemInHand; }
  public void setUseItemInHand(Result use) { useItemInHand = use; }

  @Override
  public boolean isCancelled() { return useInteractedBlock() == Result.DENY; }

  @Override
  public void setCancelled(boolean cancel) {
    setUseInteractedBlock(cancel ? Result.DENY : useInteractedBlock() == Result.DENY ? Result.DEFAULT : useInteractedBlock());
    setUseItemInHand(cancel ? Result.DENY : useItemInHand() == Result.DENY ? Result.DEFAULT : useItemInHand());
  }
}
