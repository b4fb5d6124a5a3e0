// Stand-in for Paper's org.bukkit.event.Event (the real API is not served here).
package org.bukkit.event;

import org.bukkit.Bukkit;

public abstract class Event {
  private final boolean async;

  public Event() { this(false); }

  public Event(boolean isAsync) { this.async = isAsync; }

  /** Fires this event; false when it ended up cancelled. */
  public boolean callEvent() {
    Bukkit.getPluginManager().callEvent(this);
    return !(this instanceof Cancellable c) || !c.isCancelled();
  }

  public String getEventName() { return getClass().getSimpleName(); }

  public abstract HandlerList getHandlers();

  public final boolean isAsynchronous() { return async; }

  public enum Result { DENY, DEFAULT, ALLOW }
}
