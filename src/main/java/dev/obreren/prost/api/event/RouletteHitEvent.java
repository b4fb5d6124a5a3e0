package dev.obreren.prost.api.event;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when the roulette hits a player.
 *
 * @param player    who drinks
 * @param roundCode the current round
 * @param sips      the penalty
 */
public final class RouletteHitEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final UUID player;
    private final String roundCode;
    private final int sips;

    /**
     * Carries only the round code, not a RoundView; sips is stored unchecked.
     */
    public RouletteHitEvent(UUID player, String roundCode, int sips) {
        this.player    = player;
        this.roundCode = roundCode;
        this.sips      = sips;
    }

    public UUID player() {
        return this.player;
    }

    public String roundCode() {
        return this.roundCode;
    }

    public int sips() {
        return this.sips;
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
