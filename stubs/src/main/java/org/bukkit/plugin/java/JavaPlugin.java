// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin (the real API is not served here).
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.PluginState;

public abstract class JavaPlugin implements Plugin {
  private final PluginState state;

  /** As in Paper, only the server may create a plug-in: it hands over the plug-in's state. */
  public JavaPlugin() { state = PluginState.take(); }

  @Override
  public final File getDataFolder() { return state.dataFolder; }

  @Override
  public final PluginDescriptionFile getDescription() { return state.description; }

  public final PluginMeta getPluginMeta() { return state.description; }

  public final Server getServer() { return state.server; }

  @Override
  public final boolean isEnabled() { return state.enabled; }

  @Override
  public Logger getLogger() { return state.logger; }

  @Override
  public final String getName() { return state.description.getName(); }

  public final LifecycleEventManager<Plugin> getLifecycleManager() { return state; }

  public InputStream getResource(String filename) {
    if (filename == null) throw new IllegalArgumentException("Filename cannot be null");
    // Backslashes become slashes here, while Paper's getResource passes the name to the class
    // loader unchanged.
    return state.resource(filename.replace('\\', '/'));
  }

  public void saveResource(String resourcePath, boolean replace) {
    if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
    resourcePath = resourcePath.replace('\\', '/');
    File out = new File(getDataFolder(), resourcePath);
    try (InputStream in = getResource(resourcePath)) {
      if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + state.file);
      if (out.exists() && !replace) {
        getLogger().warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
        return;
      }
      // Folders are made only when the file is written, while Paper's saveResource creates them
      // before checking whether the file exists.
      out.getParentFile().mkdirs();
      Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      getLogger().severe("Could not save " + out.getName() + " to " + out + ": " + e);
    }
  }

  public void onLoad() {}

  @Override
  public void onEnable() {}

  @Override
  public void onDisable() {}

  @Override
  public String toString() { return getDescription().getFullName(); }
}
