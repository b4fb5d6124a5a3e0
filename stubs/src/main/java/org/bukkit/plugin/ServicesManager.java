// Stand-in for Paper's org.bukkit.plugin.ServicesManager (the real API is not served here).
package org.bukkit.plugin;

public interface ServicesManager {
  <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
  <T> T load(Class<T> service);
}
