// Stand-in for Paper's org.bukkit.OfflinePlayer (the real API is not served here).
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.EntityType;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
  boolean isOnline();
  String getName();
  UUID getUniqueId();
  int getStatistic(Statistic statistic);
  int getStatistic(Statistic statistic, Material material);
  int getStatistic(Statistic statistic, EntityType entityType);
}
