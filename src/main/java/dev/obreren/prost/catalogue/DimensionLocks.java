package dev.obreren.prost.catalogue;

import java.util.Set;

/** Things that only exist once someone has gone into a restricted dimension. */
final class DimensionLocks {
    /**
     * Matched exactly and case-sensitively against resolved target names, which are written in
     * upper case.
     */
    static final Set<String> NETHER = Set.of(
            "NETHER_QUARTZ_ORE", "QUARTZ", "ANCIENT_DEBRIS", "NETHERITE_SCRAP",
            "NETHERRACK", "NETHER_GOLD_ORE", "SOUL_SAND", "SOUL_SOIL", "BASALT",
            "BLACKSTONE", "CRIMSON_STEM", "WARPED_STEM", "CRIMSON_FUNGUS",
            "WARPED_FUNGUS", "CRIMSON_NYLIUM", "WARPED_NYLIUM", "GLOWSTONE", "NETHER_WART",
            "MAGMA_CREAM", "BLAZE", "BLAZE_ROD", "GHAST", "GHAST_TEAR", "MAGMA_CUBE",
            "PIGLIN", "HOGLIN", "STRIDER", "WITHER_SKELETON", "WITHER_SKELETON_SKULL");

    static final Set<String> END = Set.of(
            "END_STONE", "CHORUS_PLANT", "CHORUS_FRUIT", "PURPUR_BLOCK", "SHULKER",
            "SHULKER_SHELL", "ELYTRA", "DRAGON_BREATH", "ENDER_DRAGON");

    private DimensionLocks() {}

    /** The dimension this name belongs to, or null for an ordinary Overworld thing. */
    static Need required(String name) {
        // Nether is checked first, so a name listed in both sets would require NETHER.
        if (NETHER.contains(name)) return Need.NETHER;
        if (END.contains(name)) return Need.END;
        return null;
    }
}
