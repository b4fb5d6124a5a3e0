// Stand-in for Paper's org.bukkit.generator.structure.Structure (the real API is not served here).
package org.bukkit.generator.structure;

import org.bukkit.Keyed;

public abstract class Structure implements Keyed {}
