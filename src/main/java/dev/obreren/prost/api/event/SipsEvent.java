package dev.obreren.prost.api.event;

import dev.obreren.prost.api.SipSource;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired when sips are dealt out.
 *
 * @param player    who drinks
 * @param roundCode the current round
 * @param sips      how many sips
 * @param source    why they drink
 * @param water     whether the sips are water
 */
public final class SipsEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final UUID player;
    private final String roundCode;
    private final int sips;
    private final SipSource source;
    private final boolean water;

    /**
     * No value is checked here; sips, source and water reach listeners exactly as passed.
     */
    public SipsEvent(
            UUID player,
            String roundCode,
            int sips,
            SipSource source,
            boolean water) {
        this.player    = player;
        this.roundCode = roundCode;
        this.sips      = sips;
        this.source    = source;
        this.water     = water;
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

    public SipSource source() {
        return this.source;
    }

    public boolean water() {
        return this.water;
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
