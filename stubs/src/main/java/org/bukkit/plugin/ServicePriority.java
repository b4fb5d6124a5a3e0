// Stand-in for Paper's org.bukkit.plugin.ServicePriority (the real API is not served here).
package org.bukkit.plugin;

public enum ServicePriority {
  Lowest, Low, Normal, High, Highest
}
