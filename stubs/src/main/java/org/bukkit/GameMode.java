// Stand-in for Paper's org.bukkit.GameMode (the real API is not served here).
package org.bukkit;

public enum GameMode {
  CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
