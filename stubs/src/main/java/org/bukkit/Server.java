// Stand-in for Paper's org.bukkit.Server (the real API is not served here).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server extends Audience {
  String getName();
  String getVersion();
  String getMinecraftVersion();
  boolean getOnlineMode();
  Collection<? extends Player> getOnlinePlayers();
  Player getPlayerExact(String name);
  Player getPlayer(UUID id);
  OfflinePlayer getOfflinePlayer(UUID id);
  OfflinePlayer getOfflinePlayerIfCached(String name);
  PluginManager getPluginManager();
  BukkitScheduler getScheduler();
  ServicesManager getServicesManager();
  List<World> getWorlds();
  World getWorld(String name);
  World getWorld(UUID id);
  File getWorldContainer();
  boolean getAllowNether();
  boolean getAllowEnd();
  Logger getLogger();
  Inventory createInventory(InventoryHolder owner, int size, Component title);
}
