package dev.obreren.prost.api;

import org.bukkit.World;

/**
 * Tells Prost whether a dimension is open.
 */
@FunctionalInterface
public interface DimensionGate {

    /**
     * A single method, so a gate can be registered as a lambda.
     */
    boolean isOpen(World.Environment environment);
}
