// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender (the real API is not served here).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
