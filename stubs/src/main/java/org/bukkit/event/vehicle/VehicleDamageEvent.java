// Stand-in for Paper's org.bukkit.event.vehicle.VehicleDamageEvent (the real API is not served here).
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class VehicleDamageEvent extends VehicleEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final Entity attacker;

  /**
   * The damage argument is ignored here, unlike Bukkit, which keeps it for getDamage and
   * setDamage.
   */
  public VehicleDamageEvent(Vehicle vehicle, Entity attacker, double damage) {
    super(vehicle);
    this.attacker = attacker;
  }

  public Entity getAttacker() { return attacker; }
}
