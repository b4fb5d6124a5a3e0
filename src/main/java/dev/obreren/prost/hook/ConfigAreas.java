package dev.obreren.prost.hook;

import dev.obreren.prost.api.AreaFilter;
import dev.obreren.prost.config.PluginConfig;

import java.util.function.Supplier;

import org.bukkit.Location;

/** The {@code excluded-areas} of config.yml, read anew on every call so a reload applies. */
public final class ConfigAreas implements AreaFilter {

    private final Supplier<PluginConfig> config;

    public ConfigAreas(Supplier<PluginConfig> config) {
        this.config = config;
    }

    @Override
    public boolean isExcluded(Location at) {
        return config.get().excludedAreas().stream().anyMatch(b -> b.contains(at));
    }
}
