// Stand-in for Paper's org.bukkit.event.EventException (the real API is not served here).
package org.bukkit.event;

public class EventException extends Exception {
  public EventException(Throwable cause) { super(cause); }
}
