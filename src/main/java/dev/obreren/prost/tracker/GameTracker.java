package dev.obreren.prost.tracker;

import java.util.UUID;

import org.bukkit.entity.Player;

/** A tracker that runs a game: it keeps its own clock, verdict and texts. */
public interface GameTracker extends Tracker {

    /** When the game (or its current phase) ends, in milliseconds. */
    long deadline();

    /** Whether the result is known before the deadline. */
    boolean decided();

    Verdict verdict();

    /** The message key that cancels the game, or null while it can go on. */
    String cancelKey();

    /** How {@code who} is doing, in the viewer's words. */
    String status(UUID viewer, UUID who);

    /** The game's own result line, or null for the standard one. */
    String result(UUID viewer);

    /** The player left the game. */
    void dropped(UUID id);

    /** Opens the game's view again; false when it has none for the player. */
    boolean reopen(Player p);

    default boolean hiddenClock() { return false; }

    /** The game's own stakes line, or null for the standard one. */
    default String stakes(UUID viewer) { return null; }
}
