// Stand-in for Paper's org.bukkit.block.Biome (the real API is not served here).
package org.bukkit.block;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.key.Keyed;

/** Common biomes, an interface with constants as in Paper 1.21.4. */
public interface Biome extends Keyed {
    Biome PLAINS = of("plains"), FOREST = of("forest"), BIRCH_FOREST = of("birch_forest"), TAIGA = of("taiga"),
            DESERT = of("desert"), SAVANNA = of("savanna"), JUNGLE = of("jungle"), SWAMP = of("swamp"),
            SNOWY_PLAINS = of("snowy_plains"), BEACH = of("beach"), RIVER = of("river"), OCEAN = of("ocean"),
            MEADOW = of("meadow"), BADLANDS = of("badlands"), MUSHROOM_FIELDS = of("mushroom_fields"),
            NETHER_WASTES = of("nether_wastes"), THE_END = of("the_end");

    /** The biome of that constant name; IllegalArgumentException when there is none. */
    static Biome valueOf(String name) {
        try {
            return (Biome) Biome.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No biome " + name);
        }
    }

    private static Biome of(String key) {
        Key k = Key.key(key);
        return () -> k;
    }
}
