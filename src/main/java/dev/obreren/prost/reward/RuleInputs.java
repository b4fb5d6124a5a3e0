package dev.obreren.prost.reward;

import dev.obreren.prost.game.Round;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The players still owed a custom rule, and up to when their chat line counts. */
final class RuleInputs {

    record Input(Round round, long until) {}

    /**
     * Concurrent map because open/close run on the main thread while take runs on the chat thread.
     */
    private final Map<UUID, Input> open = new ConcurrentHashMap<>();

    void open(UUID id, Round round, long until) { open.put(id, new Input(round, until)); }

    void close(UUID id) { open.remove(id); }

    /**
     * Takes the open input for a player's chat line, if they owe one and it has not lapsed.
     * Decides entirely here, on the chat thread, so two lines landing at once cannot both turn
     * into a rule; whoever takes the input is whoever is heard.
     */
    Input take(UUID id, long now) {
        Input in = open.remove(id);
        // A line arriving exactly at the deadline still counts. Only strictly later ones are
        // refused.
        return in == null || now > in.until() ? null : in;
    }
}
