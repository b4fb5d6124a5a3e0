// Stand-in for Paper's org.bukkit.event.player.PlayerBedEnterEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  /**
   * A plain flag here, while Bukkit derives cancellation from its useBed result and whether the
   * bed result is OK.
   */
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final BedEnterResult bedEnterResult;

  public PlayerBedEnterEvent(Player who, Block bed, BedEnterResult bedEnterResult) {
    super(who);
    this.bedEnterResult = bedEnterResult;
  }

  public BedEnterResult getBedEnterResult() { return bedEnterResult; }

  public enum BedEnterResult { OK }
}
