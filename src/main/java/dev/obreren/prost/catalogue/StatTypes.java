package dev.obreren.prost.catalogue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the built-in stat families count, and what scale their raw value needs to read naturally
 * (Minecraft stores distances in centimetres, sneak-time in ticks).
 */
public final class StatTypes {

    /** 100 raw units of a distance stat are one block. */
    private static final int CM_PER_BLOCK = 100;

    /** {@code SNEAK_TIME} is in ticks; 20 of them are a second. */
    private static final int TICKS_PER_SECOND = 20;

    /**
     * What a stat's value has to name; NONE means the stat takes no value at all.
     */
    public enum Target { NONE, MATERIAL, ENTITY }

    /**
     * Every stat the plugin can count, with what it counts: a {@link org.bukkit.Material}, an
     * {@link org.bukkit.entity.EntityType}, or nothing. Entry authors only type a stat name, so this
     * is how the validator knows which tag a value has to belong to.
     */
    public static final Map<String, Target> KNOWN = Map.ofEntries(
            Map.entry("KILL_ENTITY", Target.ENTITY),
            Map.entry("CRAFT_ITEM", Target.MATERIAL),
            Map.entry("USE_ITEM", Target.MATERIAL),
            Map.entry("MINE_BLOCK", Target.MATERIAL),
            Map.entry("ANIMALS_BRED", Target.NONE),
            Map.entry("FISH_CAUGHT", Target.NONE),
            Map.entry("WALK_ONE_CM", Target.NONE),
            Map.entry("SPRINT_ONE_CM", Target.NONE),
            Map.entry("SWIM_ONE_CM", Target.NONE),
            Map.entry("CLIMB_ONE_CM", Target.NONE),
            Map.entry("CROUCH_ONE_CM", Target.NONE),
            Map.entry("BOAT_ONE_CM", Target.NONE),
            Map.entry("MINECART_ONE_CM", Target.NONE),
            Map.entry("HORSE_ONE_CM", Target.NONE),
            Map.entry("FALL_ONE_CM", Target.NONE),
            Map.entry("JUMP", Target.NONE),
            Map.entry("SNEAK_TIME", Target.NONE),
            Map.entry("SLEEP_IN_BED", Target.NONE),
            Map.entry("TRADED_WITH_VILLAGER", Target.NONE),
            Map.entry("TALKED_TO_VILLAGER", Target.NONE),
            Map.entry("NOTEBLOCK_PLAYED", Target.NONE),
            Map.entry("BELL_RING", Target.NONE),
            Map.entry("FLOWER_POTTED", Target.NONE),
            Map.entry("TARGET_HIT", Target.NONE),
            Map.entry("CAKE_SLICES_EATEN", Target.NONE),
            Map.entry("ITEM_ENCHANTED", Target.NONE));

    /** Which of the {@link #KNOWN} stats count blocks. */
    static final Set<String> BLOCK_STATS = Set.of("MINE_BLOCK");

    private StatTypes() {}

    /** The stats a definition names, in order, separated by {@code ,}. */
    public static List<String> split(String stat) {
        // Blank pieces are dropped, so "MINE_BLOCK, ,USE_ITEM," gives [MINE_BLOCK, USE_ITEM] and
        // an empty definition gives an empty list.
        return Arrays.stream(stat.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    /** The factor that turns a raw stat value into the number a player reads. */
    public static int scale(String stat) {
        // Matched by suffix, so every *_ONE_CM stat, including any added to KNOWN later, shares
        // the centimetre factor: a raw 2500 reads as 25 blocks.
        if (stat.endsWith("_ONE_CM")) return CM_PER_BLOCK;
        // A raw 600 ticks reads as 30 seconds.
        if ("SNEAK_TIME".equals(stat)) return TICKS_PER_SECOND;
        // Every other name, known or not, is read as is.
        return 1;
    }
}
