// Stand-in for Paper's org.bukkit.event.player.PlayerBucketEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }

  /**
   * Only the player is kept, unlike Bukkit, which stores every argument.
   */
  public PlayerBucketEvent(Player who, Block block, Block blockClicked, BlockFace blockFace, Material bucket, ItemStack itemInHand) { super(who); }
}
