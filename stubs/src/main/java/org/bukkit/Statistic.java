// Stand-in for Paper's org.bukkit.Statistic (the real API is not served here).
package org.bukkit;

/** Player statistics; a typed one is counted per block, item or entity kind. */
public enum Statistic {
    DAMAGE_DEALT, DAMAGE_TAKEN, DEATHS, MOB_KILLS, PLAYER_KILLS, FISH_CAUGHT, ANIMALS_BRED, LEAVE_GAME, JUMP,
    DROP_COUNT, PLAY_ONE_MINUTE, TIME_SINCE_DEATH, WALK_ONE_CM, SPRINT_ONE_CM, SWIM_ONE_CM, CLIMB_ONE_CM,
    CROUCH_ONE_CM, FALL_ONE_CM, FLY_ONE_CM, AVIATE_ONE_CM, BOAT_ONE_CM, MINECART_ONE_CM, HORSE_ONE_CM, PIG_ONE_CM,
    WALK_ON_WATER_ONE_CM, WALK_UNDER_WATER_ONE_CM, SNEAK_TIME, SLEEP_IN_BED, TRADED_WITH_VILLAGER,
    TALKED_TO_VILLAGER, NOTEBLOCK_PLAYED, BELL_RING, FLOWER_POTTED, TARGET_HIT, CAKE_SLICES_EATEN, ITEM_ENCHANTED,
    MINE_BLOCK(Type.BLOCK), CRAFT_ITEM(Type.ITEM), USE_ITEM(Type.ITEM), BREAK_ITEM(Type.ITEM), PICKUP(Type.ITEM),
    DROP(Type.ITEM), KILL_ENTITY(Type.ENTITY), ENTITY_KILLED_BY(Type.ENTITY);

    private final Type type;

    Statistic() { this(Type.UNTYPED); }

    Statistic(Type type) { this.type = type; }

    public Type getType() { return type; }

    /** What a statistic is counted per. */
    public enum Type { UNTYPED, ITEM, BLOCK, ENTITY }
}
