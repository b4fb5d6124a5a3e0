// Stand-in for Paper's org.bukkit.event.Cancellable (the real API is not served here).
package org.bukkit.event;

public interface Cancellable {
  boolean isCancelled();
  void setCancelled(boolean cancel);
}
