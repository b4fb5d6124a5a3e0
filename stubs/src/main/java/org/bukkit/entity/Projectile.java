// Stand-in for Paper's org.bukkit.entity.Projectile (the real API is not served here).
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
  ProjectileSource getShooter();
}
