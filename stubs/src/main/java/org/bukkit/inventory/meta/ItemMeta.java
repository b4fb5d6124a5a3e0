// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta (the real API is not served here).
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
  boolean hasDisplayName();
  Component displayName();
  void displayName(Component displayName);
  List<Component> lore();
  void lore(List<? extends Component> lore);
  void addItemFlags(ItemFlag... flags);
  ItemMeta clone();
}
