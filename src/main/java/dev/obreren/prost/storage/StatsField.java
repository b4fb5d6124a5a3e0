/*
 * Lists every stored counter with its column in the stats table; the column names are used in
 * writes, indexes and top-list ordering.
 */
package dev.obreren.prost.storage;

public enum StatsField {
    DRUNK("sips_drunk"), WATER("sips_water"), GIVEN("sips_given"),
    WON("won"), LOST("lost"), ROULETTE("roulette_hits"),
    JOKERS("jokers_used"), RULES("rules_made"), ROUNDS("rounds");

    public final String column;

    StatsField(final String column) {
        this.column = column;
    }
}
