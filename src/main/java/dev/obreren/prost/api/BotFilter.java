package dev.obreren.prost.api;

import org.bukkit.entity.Player;

/**
 * Tells Prost whether a player is a bot.
 */
@FunctionalInterface
public interface BotFilter {

    /**
     * A single method, so a filter can be registered as a lambda.
     */
    boolean isBot(Player player);
}
