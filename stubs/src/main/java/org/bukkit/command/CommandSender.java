// Stand-in for Paper's org.bukkit.command.CommandSender (the real API is not served here).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
  void sendMessage(String message);
  Server getServer();
  String getName();
  Component name();
}
