// Stand-in for Paper's org.bukkit.permissions.Permissible (the real API is not served here).
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
  boolean hasPermission(String name);
}
