package dev.obreren.prost.hook;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.game.ChallengeRun;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.game.Tally;
import dev.obreren.prost.i18n.Msg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the placeholders show, copied on the main thread each tick, so PlaceholderAPI's requests -
 * async ones too - read a finished snapshot and never the live game.
 */
public final class PlaceholderSnapshots {

    /** The placeholders each player has; empty outside a round. */
    static final List<String> KEYS = List.of("round", "players", "challenge", "clock",
            "drunk", "water", "given", "won", "lost", "roulette", "jokers");

    private final ProstPlugin plugin;
    private volatile Map<UUID, Map<String, String>> latest = Map.of();

    public PlaceholderSnapshots(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies every round member's values; main thread only. */
    public void publish() {
        Map<UUID, Map<String, String>> out = new HashMap<>();
        for (Round r : plugin.rounds().all()) {
            ChallengeRun run = plugin.director().running(r);
            String clock = run == null ? "" : run.clock();
            for (Member m : r.members.values()) {
                Tally t = m.tally;
                List<Object> v = List.of(r.code, r.members.size(),
                        run == null ? "" : run.def.name(Msg.lang(m.id)), clock,
                        t.drunk, t.water, t.given, t.won, t.lost, t.roulette, m.jokers);
                Map<String, String> seat = new HashMap<>();
                for (int i = 0; i < KEYS.size(); i++) seat.put(KEYS.get(i), String.valueOf(v.get(i)));
                out.put(m.id, seat);
            }
        }
        latest = out;
    }

    /** The player's values from the latest snapshot, empty outside a round. */
    Map<String, String> of(UUID id) {
        return latest.getOrDefault(id, Map.of());
    }
}
