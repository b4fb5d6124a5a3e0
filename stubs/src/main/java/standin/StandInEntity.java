// Stand-in for Paper's server-side entity (CraftEntity): a position in a world, and little else.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public abstract class StandInEntity implements Entity {
  protected final StandInServer server;
  private final UUID id;
  private final EntityType type;
  protected Location location;
  protected boolean dead;
  /** The player who dealt the killing blow, for LivingEntity.getKiller. */
  protected Player killer;
  private Entity vehicle;
  private final List<Entity> passengers = new ArrayList<>();

  protected StandInEntity(StandInServer server, UUID id, EntityType type, Location location) {
    this.server = server;
    this.id = id;
    this.type = type;
    this.location = location;
  }

  @Override public Location getLocation() { return location.clone(); }
  @Override public World getWorld() { return location.getWorld(); }
  @Override public UUID getUniqueId() { return id; }
  @Override public EntityType getType() { return type; }
  @Override public boolean isDead() { return dead; }
  public Player getKiller() { return killer; }
  /**
   * Fire ticks, freeze ticks and fall distance are dropped here, whereas Paper keeps them on the
   * entity for its getters.
   */
  @Override public void setFireTicks(int ticks) {}
  @Override public void setFreezeTicks(int ticks) {}
  @Override public void setFallDistance(float distance) {}
  @Override public boolean isInsideVehicle() { return vehicle != null; }

  /** Puts this entity on a vehicle (console lines such as "sit"). */
  public void ride(StandInEntity v) {
    leaveVehicle();
    vehicle = v;
    v.passengers.add(this);
  }

  @Override
  public boolean leaveVehicle() {
    if (!(vehicle instanceof StandInEntity v)) return false;
    v.passengers.remove(this);
    vehicle = null;
    return true;
  }

  @Override
  public boolean eject() {
    if (passengers.isEmpty()) return false;
    for (Entity p : List.copyOf(passengers)) p.leaveVehicle();
    return true;
  }

  /** As in Paper, an entity with a vehicle or passengers is not teleported. */
  @Override
  public boolean teleport(Location to) {
    if (vehicle != null || !passengers.isEmpty() || dead) return false;
    location = to.clone();
    return true;
  }

  @Override
  public void remove() {
    // Only takes the entity out of its world's list and leaves isDead unchanged; in Paper a
    // removed entity reports itself dead.
    if (getWorld() instanceof StandInWorld w) w.entities().remove(this);
  }

  @Override public String getName() { return type.name().toLowerCase(java.util.Locale.ROOT); }
  public boolean isOp() { return false; }
  @Override public boolean hasPermission(String name) { return isOp(); }
}
