// Stand-in for Paper's player head meta (CraftMetaSkull): the owning player.
package standin;

import java.util.Objects;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Keeps just the owning player, which counts in equals and hashCode.
 */
public final class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
  private OfflinePlayer owner;

  @Override
  public boolean setOwningPlayer(OfflinePlayer owner) {
    this.owner = owner;
    return true;
  }

  @Override public StandInSkullMeta clone() { return (StandInSkullMeta) super.clone(); }

  @Override
  public boolean equals(Object o) { return super.equals(o) && Objects.equals(owner, ((StandInSkullMeta) o).owner); }

  @Override
  public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
}
