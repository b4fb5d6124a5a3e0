// Stand-in for Paper's org.bukkit.plugin.RegisteredServiceProvider (the real API is not served here).
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> implements Comparable<RegisteredServiceProvider<?>> {
  private final Class<T> service;
  private final Plugin plugin;
  private final T provider;
  private final ServicePriority priority;

  public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
    this.service = service;
    this.plugin = plugin;
    this.provider = provider;
    this.priority = priority;
  }

  public Class<T> getService() { return service; }
  public Plugin getPlugin() { return plugin; }
  public T getProvider() { return provider; }

  @Override
  public int compareTo(RegisteredServiceProvider<?> other) {
    return other.priority.ordinal() - priority.ordinal();
  }
}
