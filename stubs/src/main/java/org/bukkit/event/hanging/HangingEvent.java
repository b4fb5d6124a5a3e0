// Stand-in for Paper's org.bukkit.event.hanging.HangingEvent (the real API is not served here).
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.event.Event;

public abstract class HangingEvent extends Event {
  protected HangingEvent(Hanging painting) {}
}
