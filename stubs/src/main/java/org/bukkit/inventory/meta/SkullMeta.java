// Stand-in for Paper's org.bukkit.inventory.meta.SkullMeta (the real API is not served here).
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
  boolean setOwningPlayer(OfflinePlayer owner);
  @Override
  SkullMeta clone();
}
