// Stand-in for Paper's org.bukkit.generator.structure.GeneratedStructure (the real API is not served here).
package org.bukkit.generator.structure;

import org.bukkit.util.BoundingBox;

public interface GeneratedStructure {
  BoundingBox getBoundingBox();
  Structure getStructure();
}
