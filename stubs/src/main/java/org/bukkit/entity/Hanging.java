// Stand-in for Paper's org.bukkit.entity.Hanging (the real API is not served here).
package org.bukkit.entity;

public interface Hanging extends Entity {}
