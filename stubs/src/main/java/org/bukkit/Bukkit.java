// Stand-in for Paper's org.bukkit.Bukkit (the real API is not served here).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  private static Server server;

  private Bukkit() {}

  public static Server getServer() { return server; }

  /** Paper refuses a second server; the stand-in lets tests start one after another (null resets). */
  public static void setServer(Server s) { server = s; }

  public static String getName() { return server.getName(); }
  public static String getVersion() { return server.getVersion(); }
  public static String getMinecraftVersion() { return server.getMinecraftVersion(); }
  public static boolean getOnlineMode() { return server.getOnlineMode(); }
  public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
  public static Player getPlayer(UUID id) { return server.getPlayer(id); }
  public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
  public static OfflinePlayer getOfflinePlayerIfCached(String name) { return server.getOfflinePlayerIfCached(name); }
  public static PluginManager getPluginManager() { return server.getPluginManager(); }
  public static BukkitScheduler getScheduler() { return server.getScheduler(); }
  public static ServicesManager getServicesManager() { return server.getServicesManager(); }
  public static List<World> getWorlds() { return server.getWorlds(); }
  public static World getWorld(String name) { return server.getWorld(name); }
  public static World getWorld(UUID id) { return server.getWorld(id); }
  public static File getWorldContainer() { return server.getWorldContainer(); }
  public static boolean getAllowNether() { return server.getAllowNether(); }
  public static boolean getAllowEnd() { return server.getAllowEnd(); }
  public static Logger getLogger() { return server.getLogger(); }
  public static Inventory createInventory(InventoryHolder owner, int size, Component title) { return server.createInventory(owner, size, title); }
}
