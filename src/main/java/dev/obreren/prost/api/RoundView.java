package dev.obreren.prost.api;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * A frozen view of one round.
 *
 * @param code      the round code
 * @param paused    whether the round is paused
 * @param members   who drinks along
 * @param challenge the current challenge, if one is running
 */
public record RoundView(
        String code,
        UUID host,
        String pace,
        boolean paused,
        List<UUID> members,
        Optional<ChallengeView> challenge) {

    public RoundView {
        // Copied, so the view does not follow the caller's list; null elements throw.
        members = List.copyOf(members);
        // An absent challenge must be Optional.empty(), never null.
        Objects.requireNonNull(challenge, "challenge");
    }
}
