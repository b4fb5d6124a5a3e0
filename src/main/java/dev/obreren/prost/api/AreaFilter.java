package dev.obreren.prost.api;

import org.bukkit.Location;

/**
 * Tells Prost whether a location is excluded.
 */
@FunctionalInterface
public interface AreaFilter {

    /**
     * A single method, so a filter can be registered as a lambda.
     */
    boolean isExcluded(Location location);
}
