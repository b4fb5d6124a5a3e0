// Stand-in for Paper's org.bukkit.scheduler.BukkitTask (the real API is not served here).
package org.bukkit.scheduler;

public interface BukkitTask {
  boolean isCancelled();
  void cancel();
}
