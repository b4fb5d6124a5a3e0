package dev.obreren.prost.hook;

import dev.obreren.prost.api.AfkProvider;
import dev.obreren.prost.api.AreaFilter;
import dev.obreren.prost.api.BotFilter;
import dev.obreren.prost.api.DimensionGate;
import dev.obreren.prost.api.LanguageProvider;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.plugin.Plugin;

/**
 * The providers other plugins registered through the API, one per kind, each with its owner.
 * Without one, the defaults given at construction decide.
 */
public final class Hooks implements Listener {

    /** A provider and the plugin that registered it. */
    private record Owned<T>(Plugin owner, T hook) {
    }

    private final Logger log;
    private final AfkProvider defaultAfk;
    private final DimensionGate defaultDimensions;
    private final AreaFilter defaultAreas;
    private volatile Owned<LanguageProvider> language;
    private volatile Owned<AfkProvider> afk;
    private volatile Owned<BotFilter> bots;
    private volatile Owned<DimensionGate> dimensions;
    private volatile Owned<AreaFilter> areas;

    public Hooks(Logger log, AfkProvider afk, DimensionGate dimensions, AreaFilter areas) {
        this.log = log;
        this.defaultAfk = afk;
        this.defaultDimensions = dimensions;
        this.defaultAreas = areas;
    }

    public void setLanguage(Plugin owner, LanguageProvider p) {
        language = owned(owner, p, "a language provider");
    }

    public void setAfk(Plugin owner, AfkProvider p) {
        afk = owned(owner, p, "an AFK provider");
    }

    public void setBots(Plugin owner, BotFilter f) {
        bots = owned(owner, f, "a bot filter");
    }

    public void setDimensions(Plugin owner, DimensionGate g) {
        dimensions = owned(owner, g, "a dimension gate");
    }

    public void setAreas(Plugin owner, AreaFilter f) {
        areas = owned(owner, f, "an area filter");
    }

    private <T> Owned<T> owned(Plugin owner, T hook, String what) {
        log.info(owner.getName() + " registered " + what);
        return new Owned<>(owner, hook);
    }

    /** Drops every provider this owner registered; the defaults decide again. */
    public void unregisterAll(Plugin owner) {
        language = drop(language, owner);
        afk = drop(afk, owner);
        bots = drop(bots, owner);
        dimensions = drop(dimensions, owner);
        areas = drop(areas, owner);
    }

    private static <T> Owned<T> drop(Owned<T> o, Plugin owner) {
        return o != null && o.owner() == owner ? null : o;
    }

    /** A disabled plugin's providers go with it. */
    @EventHandler
    public void onDisable(PluginDisableEvent e) {
        unregisterAll(e.getPlugin());
    }

    public boolean afk(Player p) {
        return ask(afk, a -> a.isAfk(p), () -> defaultAfk.isAfk(p));
    }

    public boolean bot(Player p) {
        return ask(bots, b -> b.isBot(p), () -> false);
    }

    public boolean open(World.Environment env) {
        return ask(dimensions, g -> g.isOpen(env), () -> defaultDimensions.isOpen(env));
    }

    public boolean excluded(Location at) {
        return ask(areas, a -> a.isExcluded(at), () -> defaultAreas.isExcluded(at));
    }

    /** The language provider's code, or empty. */
    public Optional<String> language(Player p) {
        return ask(language, l -> l.language(p), Optional::empty);
    }

    public boolean hasLanguageProvider() {
        return language != null;
    }

    /** The provider's answer, or the default's when there is none. */
    private static <T, R> R ask(Owned<T> o, Function<T, R> q, Supplier<R> fallback) {
        return o == null ? fallback.get() : q.apply(o.hook());
    }
}
