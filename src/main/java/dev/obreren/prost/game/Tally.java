package dev.obreren.prost.game;

/**
 * Ein Protokoll der Runde. (Pro Mitglied)
 */
public final class Tally {
    /**
     * The field order matches the eight-slot tally list that RoundCodec writes and reads.
     */
    public int drunk, water, given, won, lost, roulette, jokersUsed, rulesMade;
}
