package dev.obreren.prost.api;

import java.util.List;
import java.util.UUID;

/**
 * A frozen view of one challenge.
 *
 * @param participants who plays this challenge
 */
public record ChallengeView(
        String id,
        String kind,
        int sips,
        long endsAtMillis,
        List<UUID> participants) {

    public ChallengeView {
        // Copied, so later changes to the caller's list never show here; null elements throw.
        participants = List.copyOf(participants);
    }
}
