// Stand-in for Paper's org.bukkit.advancement.Advancement (the real API is not served here).
package org.bukkit.advancement;

import org.bukkit.Keyed;

public interface Advancement extends Keyed {}
