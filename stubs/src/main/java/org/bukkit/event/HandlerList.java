// Stand-in for Paper's org.bukkit.event.HandlerList (the real API is not served here).
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
  private static final List<HandlerList> ALL = new ArrayList<>();
  private final List<RegisteredListener> listeners = new ArrayList<>();

  public HandlerList() {
    synchronized (ALL) {
      ALL.add(this);
    }
  }

  /**
   * Registering the same listener twice adds it twice here; Bukkit's HandlerList throws
   * IllegalStateException instead.
   */
  public synchronized void register(RegisteredListener listener) {
    listeners.add(listener);
    // Stable: same priority keeps registration order.
    listeners.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
  }

  public synchronized void unregister(Plugin plugin) { listeners.removeIf(l -> l.getPlugin() == plugin); }

  public synchronized void unregister(Listener listener) { listeners.removeIf(l -> l.getListener() == listener); }

  public synchronized RegisteredListener[] getRegisteredListeners() { return listeners.toArray(new RegisteredListener[0]); }

  public static void unregisterAll() {
    synchronized (ALL) {
      for (HandlerList h : ALL) synchronized (h) { h.listeners.clear(); }
    }
  }

  public static void unregisterAll(Plugin plugin) {
    synchronized (ALL) {
      for (HandlerList h : ALL) h.unregister(plugin);
    }
  }

  public static void unregisterAll(Listener listener) {
    synchronized (ALL) {
      for (HandlerList h : ALL) h.unregister(listener);
    }
  }
}
