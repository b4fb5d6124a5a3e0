package dev.obreren.prost.game;

import dev.obreren.prost.drink.SipLedger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** One player in a round: settings, counters and presence. */
public final class Member {
    public final UUID id;
    /** Copied from the online player, so it follows a rename. */
    public String name;
    public int limit;
    public boolean water;
    public final long joinedAt;
    public boolean selfPaused;
    public int jokers, solos, duels;
    /** The sips of the rolling hour, for the limit. */
    public final List<SipLedger.Sip> history = new ArrayList<>();
    /** When roulette hit, for its rate guard. */
    public final List<Long> rouletteHits = new ArrayList<>();
    public final Tally tally = new Tally();
    /** Presence, refreshed by {@link Rounds#tickPresence()}. */
    public boolean away, afk, wrongMode;
    public long awaySince;

    public Member(UUID id, String name, int limit, boolean water, long joinedAt) {
        this.id = id;
        this.name = name;
        this.limit = limit;
        this.water = water;
        this.joinedAt = joinedAt;
    }

    /** Present, not afk, not paused by self or round, in a game mode and world that count. */
    public boolean active(boolean roundPaused) {
        return !away && !afk && !selfPaused && !roundPaused && !wrongMode;
    }
}
