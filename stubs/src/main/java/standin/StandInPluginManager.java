// Stand-in for Paper's plug-in manager: the loaded plug-ins and event dispatch to @EventHandler methods.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

public final class StandInPluginManager implements PluginManager {
  private final StandInServer server;
  final Map<String, Plugin> plugins = new LinkedHashMap<>();

  StandInPluginManager(StandInServer server) { this.server = server; }

  @Override
  public Plugin getPlugin(String name) {
    return plugins.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public boolean isPluginEnabled(String name) {
    Plugin p = getPlugin(name);
    return p != null && p.isEnabled();
  }

  @Override public void disablePlugin(Plugin plugin) { server.disable(plugin); }

  @Override
  public void callEvent(Event event) {
    // Only the synchronous case is checked; Paper also throws when an asynchronous event is fired
    // on the main thread.
    if (!event.isAsynchronous() && !server.isPrimaryThread()) {
      throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
    }
    for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
      if (!l.getPlugin().isEnabled()) continue;
      try {
        l.callEvent(event);
      } catch (Throwable e) {
        Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
        server.logThrown(l.getPlugin().getName(), "Could not pass event " + event.getEventName() + " to " + l.getPlugin().getDescription().getFullName(), cause);
      }
    }
  }

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
    Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
    methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
    for (Method m : methods) {
      EventHandler eh = m.getAnnotation(EventHandler.class);
      if (eh == null || m.isBridge() || m.isSynthetic()) continue;
      if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
        server.log("SEVERE", plugin.getName(), plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
        continue;
      }
      Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
      m.setAccessible(true);
      handlers(type).register(new RegisteredListener(listener, (l, e) -> {
        if (!type.isInstance(e)) return;
        try {
          m.invoke(l, e);
        } catch (InvocationTargetException x) {
          throw new EventException(x.getCause());
        } catch (IllegalAccessException x) {
          throw new EventException(x);
        }
      }, eh.priority(), plugin, eh.ignoreCancelled()));
    }
  }

  /** The handler list of an event class: its own static getHandlerList(), or the nearest superclass's. */
  private static HandlerList handlers(Class<? extends Event> type) {
    for (Class<?> c = type; c != null && c != Event.class; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod("getHandlerList");
        m.setAccessible(true);
        return (HandlerList) m.invoke(null);
      } catch (NoSuchMethodException e) {
        // look further up
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
  }
}
