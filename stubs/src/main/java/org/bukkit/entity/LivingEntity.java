// Stand-in for Paper's org.bukkit.entity.LivingEntity (the real API is not served here).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
  boolean isClimbing();
  Player getKiller();
}
