package dev.obreren.prost.hook;

import dev.obreren.prost.api.DimensionGate;
import dev.obreren.prost.config.PluginConfig;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.World;

/**
 * {@code dimensions.nether/end}: on, off, or auto - open when such a world exists and the
 * server allows it. Other environments are always open.
 */
public final class DimensionDefaults implements DimensionGate {

    private final Supplier<PluginConfig> config;
    private final Predicate<World.Environment> exists;
    private final BooleanSupplier allowNether;
    private final BooleanSupplier allowEnd;

    public DimensionDefaults(Supplier<PluginConfig> config, Predicate<World.Environment> exists,
                             BooleanSupplier allowNether, BooleanSupplier allowEnd) {
        this.config = config;
        this.exists = exists;
        this.allowNether = allowNether;
        this.allowEnd = allowEnd;
    }

    @Override
    public boolean isOpen(World.Environment env) {
        boolean nether = env == World.Environment.NETHER;
        if (!nether && env != World.Environment.THE_END) return true;
        return switch (nether ? config.get().nether() : config.get().end()) {
            case ON -> true;
            case OFF -> false;
            case AUTO -> exists.test(env) && (nether ? allowNether : allowEnd).getAsBoolean();
        };
    }
}
