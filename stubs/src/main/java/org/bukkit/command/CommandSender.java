// Stand-in for Paper's org.bukkit.command.CommandSender (the real API is not served here).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
  String getName();
}
