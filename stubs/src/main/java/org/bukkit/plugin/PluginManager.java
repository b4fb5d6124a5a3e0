// Stand-in for Paper's org.bukkit.plugin.PluginManager (the real API is not served here).
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
  Plugin getPlugin(String name);
  boolean isPluginEnabled(String name);
  void disablePlugin(Plugin plugin);
  void callEvent(Event event) throws IllegalStateException;
  void registerEvents(Listener listener, Plugin plugin);
}
