package dev.obreren.prost.api;

/**
 * Why sips were dealt out.
 */
public enum SipSource {

    /** Sips from a challenge. */
    CHALLENGE,

    /** Sips from the roulette. */
    ROULETTE,

    /** Sips that were handed out. */
    HANDOUT
}
