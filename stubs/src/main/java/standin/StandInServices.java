// Stand-in for Paper's services manager: providers by service class, highest priority first.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public final class StandInServices implements ServicesManager {
  private final List<RegisteredServiceProvider<?>> all = new ArrayList<>();

  @Override
  public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
    // Paper calls a ServiceRegisterEvent on each registration; this stub calls none, and
    // unregisterAll calls no ServiceUnregisterEvent either.
    all.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    all.sort(null);
  }

  public synchronized void unregisterAll(Plugin plugin) { all.removeIf(r -> r.getPlugin() == plugin); }

  @Override
  public <T> T load(Class<T> service) {
    RegisteredServiceProvider<T> r = getRegistration(service);
    return r == null ? null : r.getProvider();
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
    return (RegisteredServiceProvider<T>) all.stream().filter(r -> r.getService() == service).findFirst().orElse(null);
  }
}
