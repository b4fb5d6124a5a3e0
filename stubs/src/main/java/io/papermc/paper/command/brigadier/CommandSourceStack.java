// Stand-in for Paper's io.papermc.paper.command.brigadier.CommandSourceStack (the real API is not served here).
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

public interface CommandSourceStack {
  CommandSender getSender();
  Entity getExecutor();
}
