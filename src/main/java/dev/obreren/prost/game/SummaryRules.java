package dev.obreren.prost.game;

import java.util.Collection;
import java.util.UUID;
import java.util.function.ToIntFunction;

/** The title rule is a pure choice, testable without any players. */
final class SummaryRules {

    private SummaryRules() {
    }

    /**
     * The member with the highest value; on a tie the one who joined earlier.
     * No one without a score — 0 is not a title.
     * 
     * @param members
     *            the round members
     * @param value
     *            value to decide for (max)
     * @return UUID of the winner, or null if nobody scored */
    static UUID top(Collection<Member> members, ToIntFunction<Member> value) {
        Member best = null;
        for (Member m : members) {
            int v = value.applyAsInt(m);
            // Values of 0 or below are never eligible; if nobody scores above 0, the result is
            // null.
            if (v <= 0)
                continue;
            // On a tie, the earlier joinedAt wins. If joinedAt is also equal, the member seen
            // first stays.
            if (best == null || v > value.applyAsInt(best)
                    || (v == value.applyAsInt(best) && m.joinedAt < best.joinedAt))
                best = m;
        }
        return best == null ? null : best.id;
    }
}
