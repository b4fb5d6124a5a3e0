package dev.obreren.prost.api;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Tells Prost which language to talk to a player in.
 */
@FunctionalInterface
public interface LanguageProvider {

    /**
     * @param player the player asked about
     * @return a language code, or empty
     */
    Optional<String> language(Player player);
}
