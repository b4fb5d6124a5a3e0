// Stand-in for Paper's org.bukkit.event.vehicle.VehicleEvent (the real API is not served here).
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

public abstract class VehicleEvent extends Event {
  public VehicleEvent(Vehicle vehicle) {}
}
