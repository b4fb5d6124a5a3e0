package dev.obreren.prost.api.event;

import dev.obreren.prost.api.RoundView;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when a round ends.
 *
 * @param round how the round looked when it ended
 */
public final class RoundEndEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final RoundView round;

    public RoundEndEvent(RoundView round) {
        this.round = round;
    }

    public RoundView round() {
        return this.round;
    }


    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit finds this static method by name; it must match getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
