// Stand-in for Paper's org.bukkit.plugin.Plugin (the real API is not served here).
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventOwner;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin extends LifecycleEventOwner {
  File getDataFolder();
  PluginDescriptionFile getDescription();
  @Override
  PluginMeta getPluginMeta();
  InputStream getResource(String filename);
  void saveResource(String resourcePath, boolean replace);
  Server getServer();
  boolean isEnabled();
  void onDisable();
  void onLoad();
  void onEnable();
  Logger getLogger();
  String getName();
  @Override
  LifecycleEventManager<Plugin> getLifecycleManager();
}
