// Stand-in for Paper's org.bukkit.plugin.InvalidDescriptionException (the real API is not served here).
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
  public InvalidDescriptionException(Throwable cause, String message) { super(message, cause); }

  public InvalidDescriptionException(String message) { super(message); }
}
