// Stand-in for Paper's item meta (CraftMetaItem): display name, lore and flags.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
  private Component displayName;
  private List<Component> lore;
  private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

  /** The meta a new stack of this material gets; null for air, as in Paper. */
  public static ItemMeta of(Material type) {
    if (type == null || type == Material.AIR) return null;
    // Any material other than a player head gets the plain meta here, where Paper gives books,
    // potions, leather armor and others their own meta types.
    return type == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();
  }

  @Override public boolean hasDisplayName() { return displayName != null; }
  @Override public Component displayName() { return displayName; }
  @Override public void displayName(Component displayName) { this.displayName = displayName; }
  @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
  @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
  @Override public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

  @Override
  public StandInItemMeta clone() {
    try {
      StandInItemMeta c = (StandInItemMeta) super.clone();
      c.flags = flags.clone();
      c.lore = lore == null ? null : new ArrayList<>(lore);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new Error(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StandInItemMeta m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
        && Objects.equals(lore, m.lore) && flags.equals(m.flags);
  }

  @Override
  public int hashCode() { return Objects.hash(displayName, lore, flags); }
}
