package dev.obreren.prost.api;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.Plugin;

/**
 * The methods of Prost that other plugins can use.
 */
public interface ProstApi {

    /**
     * Registers a language provider owned by {@code owner}.
     */
    void registerLanguageProvider(Plugin owner, LanguageProvider provider);


    /**
     * Registers an AFK provider owned by {@code owner}.
     */
    void registerAfkProvider(Plugin owner, AfkProvider provider);


    /**
     * Registers a bot filter owned by {@code owner}, see {@link BotFilter}.
     */
    void registerBotFilter(Plugin owner, BotFilter filter);


    /**
     * Registers a dimension gate owned by {@code owner}, see {@link DimensionGate}.
     */
    void registerDimensionGate(Plugin owner, DimensionGate gate);


    /**
     * Registers an area filter owned by {@code owner}, see {@link AreaFilter}.
     */
    void registerAreaFilter(Plugin owner, AreaFilter filter);


    /**
     * Removes everything {@code owner} registered.
     */
    void unregisterAll(Plugin owner);


    /**
     * @return the round a player is in, or empty
     */
    Optional<RoundView> roundOf(UUID player);


    /**
     * @return the views of all current rounds
     */
    Collection<RoundView> rounds();


    /**
     * Reads the stats of a player, or empty if there are none.
     */
    CompletableFuture<Optional<StatsView>> stats(UUID player);
}
