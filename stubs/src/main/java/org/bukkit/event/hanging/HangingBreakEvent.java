// Stand-in for Paper's org.bukkit.event.hanging.HangingBreakEvent (the real API is not served here).
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class HangingBreakEvent extends HangingEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }

  /**
   * Both arguments are discarded; Bukkit keeps them for getEntity and getCause.
   */
  public HangingBreakEvent(Hanging hanging, RemoveCause cause) { super(hanging); }

  public enum RemoveCause { ENTITY }
}
