/*
 * Implements the public ProstApi by delegating each call to the plugin's parts. Each register call
 * hands a provider or filter to the Hooks under its owning plugin, and unregisterAll passes that
 * owner on so the Hooks can drop its registrations. Round queries look rounds up in Rounds and
 * wrap each in a view together with the Director's running state for it. Stats are fetched through
 * the stats store as a future and mapped to a view. ProstPlugin registers an instance with the
 * services manager at the end of its startup.
 */
package dev.obreren.prost;

import dev.obreren.prost.api.AfkProvider;
import dev.obreren.prost.api.AreaFilter;
import dev.obreren.prost.api.BotFilter;
import dev.obreren.prost.api.DimensionGate;
import dev.obreren.prost.api.LanguageProvider;
import dev.obreren.prost.api.ProstApi;
import dev.obreren.prost.api.RoundView;
import dev.obreren.prost.api.StatsView;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.game.Views;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.plugin.Plugin;

/** Prost's services under its roof in the Bukkit services manager. */
final class ApiImpl implements ProstApi {

  /**
   * The plugin's accessors are read on every call, so each method reaches the parts as they stand
   * at that moment.
   */
  private final ProstPlugin plugin;

  ApiImpl(ProstPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void registerLanguageProvider(Plugin owner, LanguageProvider provider) {
    plugin.hooks().setLanguage(owner, provider);
  }

  @Override
  public void registerAfkProvider(Plugin owner, AfkProvider provider) {
    plugin.hooks().setAfk(owner, provider);
  }

  @Override
  public void registerBotFilter(Plugin owner, BotFilter filter) {
    plugin.hooks().setBots(owner, filter);
  }

  @Override
  public void registerDimensionGate(Plugin owner, DimensionGate gate) {
    plugin.hooks().setDimensions(owner, gate);
  }

  @Override
  public void registerAreaFilter(Plugin owner, AreaFilter filter) {
    plugin.hooks().setAreas(owner, filter);
  }

  @Override
  public void unregisterAll(Plugin owner) {
    plugin.hooks().unregisterAll(owner);
  }

  @Override
  public Optional<RoundView> roundOf(UUID player) {
    // A player without a round yields null here, which becomes an empty Optional.
    Round r = plugin.rounds().of(player);
    return r == null
        ? Optional.empty()
        : Optional.of(Views.round(r, plugin.director().running(r)));
  }

  @Override
  public Collection<RoundView> rounds() {
    // Each view carries the Director's running state for its round, read when this list is built.
    return plugin.rounds().all().stream()
        .map(r -> Views.round(r, plugin.director().running(r)))
        .toList();
  }

  @Override
  public CompletableFuture<Optional<StatsView>> stats(UUID player) {
    // An empty row Optional stays empty, so a player without stored stats completes the future
    // with Optional.empty().
    return plugin.stats().fetch(player).thenApply(row -> row.map(Views::stats));
  }
}
