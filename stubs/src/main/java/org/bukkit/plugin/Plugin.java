// Stand-in for Paper's org.bukkit.plugin.Plugin (the real API is not served here).
package org.bukkit.plugin;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import java.io.File;
import java.util.logging.Logger;

public interface Plugin extends LifecycleEventOwner {
  File getDataFolder();
  PluginDescriptionFile getDescription();
  boolean isEnabled();
  void onDisable();
  void onEnable();
  Logger getLogger();
  String getName();
}
