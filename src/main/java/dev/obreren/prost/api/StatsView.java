package dev.obreren.prost.api;

import java.util.UUID;

/**
 * A frozen view of a player's stats.
 *
 * @param rounds how many rounds were played
 */
public record StatsView(
        UUID player,
        String name,
        int sipsDrunk,
        int sipsWater,
        int sipsGiven,
        int won,
        int lost,
        int rouletteHits,
        int jokersUsed,
        int rulesMade,
        int rounds) {
}
