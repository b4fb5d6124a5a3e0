package dev.obreren.prost.tracker;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Measures one running challenge for its players. */
public interface Tracker {

    /** Starts measuring; {@code online} are the participants online now. */
    void start(List<Player> online);

    /** One update with the participants online now. */
    void poll(List<Player> online);

    void stop();

    int progress(UUID id);

    /** Whether the player slipped and is out. */
    boolean broken(UUID id);
}
