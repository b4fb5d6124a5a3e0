// Stand-in for Paper's org.bukkit.plugin.ServicesManager (the real API is not served here).
package org.bukkit.plugin;

public interface ServicesManager {
  <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
  void unregisterAll(Plugin plugin);
  void unregister(Object provider);
  <T> T load(Class<T> service);
  <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
