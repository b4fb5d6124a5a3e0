// Stand-in for the state Paper's plug-in loader keeps per plug-in (data folder, logger, enabled flag, lifecycle handlers).
package standin;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEvent;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginState implements LifecycleEventManager<Plugin> {
  private static final ThreadLocal<PluginState> NEXT = new ThreadLocal<>();
  public final StandInServer server;
  public final PluginDescriptionFile description;
  public final File dataFolder;
  public final File file;
  public final Logger logger;
  private final Function<String, InputStream> resources;
  private final List<Object[]> handlers = new ArrayList<>();
  public volatile boolean enabled;

  PluginState(StandInServer server, PluginDescriptionFile description, File file, Function<String, InputStream> resources) {
    this.server = server;
    this.description = description;
    this.file = file;
    this.resources = resources;
    this.dataFolder = new File(new File(server.root(), "plugins"), description.getName());
    this.logger = server.logger(description.getName());
  }

  /** Called by JavaPlugin's constructor: the state the server prepared for the plug-in being created. */
  public static PluginState take() {
    PluginState s = NEXT.get();
    if (s == null) throw new IllegalStateException("JavaPlugin requires the stand-in server to create it (StandInServer.load)");
    NEXT.remove();
    return s;
  }

  <T> T create(Class<T> main) throws ReflectiveOperationException {
    NEXT.set(this);
    try {
      return main.getDeclaredConstructor().newInstance();
    } finally {
      NEXT.remove();
    }
  }

  public InputStream resource(String name) { return resources.apply(name); }

  @Override
  public <E extends LifecycleEvent> void registerEventHandler(LifecycleEventType<? super Plugin, ? extends E, ?> eventType, LifecycleEventHandler<? super E> eventHandler) {
    handlers.add(new Object[] {eventType, eventHandler});
  }

  @SuppressWarnings("unchecked")
  <E extends LifecycleEvent> void fire(LifecycleEventType<?, E, ?> type, E event) {
    for (Object[] h : List.copyOf(handlers)) if (h[0] == type) ((LifecycleEventHandler<E>) h[1]).run(event);
  }
}
