// Stand-in for Paper's org.bukkit.entity.ArmorStand (the real API is not served here).
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {}
