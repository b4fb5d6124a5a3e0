// Stand-in for the EssentialsX plug-in, com.earth2me.essentials.Essentials (the real one is not served here).
package com.earth2me.essentials;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in, keeping an AFK flag per player. */
public class Essentials extends JavaPlugin implements IEssentials {
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    @Override public User getUser(Player base) { return users.computeIfAbsent(base.getUniqueId(), id -> new User()); }
}
