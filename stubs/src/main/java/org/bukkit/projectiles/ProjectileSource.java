// Stand-in for Paper's org.bukkit.projectiles.ProjectileSource (the real API is not served here).
package org.bukkit.projectiles;

public interface ProjectileSource {}
