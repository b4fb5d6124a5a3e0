package dev.obreren.prost.api.event;

import dev.obreren.prost.api.ChallengeView;
import dev.obreren.prost.api.RoundView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a challenge ends.
 *
 * @param round      the current round
 * @param challenge  the challenge that ended
 * @param resolved   whether the challenge was resolved
 * @param winners    who won
 * @param drinks     who drinks how many sips
 */
public final class ChallengeEndEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final RoundView round;
    private final ChallengeView challenge;
    private final boolean resolved;
    private final List<UUID> winners;
    private final Map<UUID, Integer> drinks;

    public ChallengeEndEvent(
            RoundView round,
            ChallengeView challenge,
            boolean resolved,
            List<UUID> winners,
            Map<UUID, Integer> drinks) {
        this.round     = round;
        this.challenge = challenge;
        this.resolved  = resolved;
        // Copied, so listeners see the winners at firing time and cannot change them.
        this.winners   = List.copyOf(winners);
        // A LinkedHashMap copy keeps the caller's order, which Map.copyOf would not; the wrapper
        // blocks edits by listeners.
        this.drinks    = Collections.unmodifiableMap(new LinkedHashMap<>(drinks));
    }

    public RoundView round() {
        return this.round;
    }

    public ChallengeView challenge() {
        return this.challenge;
    }

    public boolean resolved() {
        return this.resolved;
    }

    public List<UUID> winners() {
        return this.winners;
    }

    public Map<UUID, Integer> drinks() {
        return this.drinks;
    }


    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit finds this static method by name; it must return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
