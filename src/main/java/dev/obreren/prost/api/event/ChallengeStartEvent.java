/*
 * Bukkit event that carries the round and the challenge that started, as the immutable views
 * passed to its constructor, for listeners to read through round() and challenge().
 */
package dev.obreren.prost.api.event;

import dev.obreren.prost.api.ChallengeView;
import dev.obreren.prost.api.RoundView;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a challenge starts.
 *
 * @param round     the current round
 * @param challenge the challenge that started
 */
public final class ChallengeStartEvent extends Event {

    /**
     * One handler list is shared by every instance, and Bukkit reaches it through the static
     * getHandlerList; getHandlers returns the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final RoundView round;
    private final ChallengeView challenge;

    public ChallengeStartEvent(RoundView round, ChallengeView challenge) {
        this.round     = round;
        this.challenge = challenge;
    }

    public RoundView round() {
        return this.round;
    }

    public ChallengeView challenge() {
        return this.challenge;
    }


    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
