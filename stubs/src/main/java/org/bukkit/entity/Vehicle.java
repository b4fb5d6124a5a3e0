// Stand-in for Paper's org.bukkit.entity.Vehicle (the real API is not served here).
package org.bukkit.entity;

public interface Vehicle extends Entity {}
