// Stand-in for Paper's other entities (mobs, armor stands, paintings, minecarts): a type at a place.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Vehicle;

public class StandInMob extends StandInEntity implements LivingEntity {
  StandInMob(StandInServer server, EntityType type, Location at) { super(server, UUID.randomUUID(), type, at); }

  /** A new entity of the named type (any case), as Paper's kind of entity: hanging, vehicle, armor stand or mob. */
  public static StandInMob of(StandInServer server, String type, Location at) {
    EntityType t = EntityType.valueOf(type.toUpperCase(java.util.Locale.ROOT));
    String n = t.name();
    if (n.equals("ARMOR_STAND")) return new Stand(server, t, at);
    if (n.endsWith("PAINTING") || n.endsWith("ITEM_FRAME") || n.equals("LEASH_KNOT")) return new Hang(server, t, at);
    if (n.contains("MINECART") || n.endsWith("BOAT") || n.endsWith("RAFT")) return new Cart(server, t, at);
    return new StandInMob(server, t, at);
  }

  @Override public boolean isClimbing() { return false; }
  public void setHealth(double health) { dead = health <= 0; }

  static final class Stand extends StandInMob implements ArmorStand {
    Stand(StandInServer s, EntityType t, Location at) { super(s, t, at); }
  }

  static final class Hang extends StandInMob implements Hanging {
    Hang(StandInServer s, EntityType t, Location at) { super(s, t, at); }
  }

  static final class Cart extends StandInMob implements Vehicle {
    Cart(StandInServer s, EntityType t, Location at) { super(s, t, at); }
  }
}
