// Stand-in for Paper's org.bukkit.event.server.PluginDisableEvent (the real API is not served here).
package org.bukkit.event.server;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;

public class PluginDisableEvent extends PluginEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  public PluginDisableEvent(Plugin plugin) { super(plugin); }
}
