// Stand-in for Paper's org.bukkit.entity.Player (the real API is not served here).
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
  boolean performCommand(String command);
  boolean isFlying();
  Locale locale();
  void playSound(Location location, Sound sound, float volume, float pitch);
}
