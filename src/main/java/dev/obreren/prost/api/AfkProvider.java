package dev.obreren.prost.api;

import org.bukkit.entity.Player;

/**
 * Tells Prost whether a player is AFK.
 */
@FunctionalInterface
public interface AfkProvider {

    /**
     * A single method, so a provider can be registered as a lambda.
     */
    boolean isAfk(Player player);
}
