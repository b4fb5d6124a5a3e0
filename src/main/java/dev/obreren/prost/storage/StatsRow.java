/*
 * One player's stored name and counters, as read from the stats table.
 */
package dev.obreren.prost.storage;

import java.util.UUID;

public record StatsRow(
        UUID id, String name,
        int drunk, int water, int given,
        int won, int lost, int roulette,
        int jokers, int rules, int rounds) {
}
