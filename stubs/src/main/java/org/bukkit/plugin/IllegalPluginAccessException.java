// Stand-in for Paper's org.bukkit.plugin.IllegalPluginAccessException (the real API is not served here).
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
  public IllegalPluginAccessException(String msg) { super(msg); }
}
