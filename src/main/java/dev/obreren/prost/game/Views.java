/*
 * Builds read-only API snapshots from live rounds, challenge runs and stats rows, so callers of
 * the API get copies and cannot reach game state.
 */
package dev.obreren.prost.game;

import dev.obreren.prost.api.ChallengeView;
import dev.obreren.prost.api.RoundView;
import dev.obreren.prost.api.StatsView;
import dev.obreren.prost.storage.StatsRow;

import java.util.List;
import java.util.Optional;

/** Adapters: copy the mutable game state into the read-only API models. */
public final class Views {
    private Views() {
    }

    /**
     * The member ids are copied with List.copyOf. A null running gives an empty Optional, and
     * otherwise the run is converted by challenge.
     */
    public static RoundView round(Round r, ChallengeRun running) {
        return new RoundView(r.code, r.host, r.pace.key, r.paused,
                List.copyOf(r.members.keySet()),
                Optional.ofNullable(running).map(Views::challenge));
    }

    /**
     * The id and sips come from the run's definition, and the kind is passed by its key.
     */
    public static ChallengeView challenge(ChallengeRun run) {
        return new ChallengeView(run.def.id(), run.kind.key, run.def.sips(), run.endsAt(), run.participants());
    }

    public static StatsView stats(StatsRow r) {
        return new StatsView(r.id(), r.name(), r.drunk(), r.water(), r.given(),
                r.won(), r.lost(), r.roulette(), r.jokers(), r.rules(), r.rounds());
    }
}
