package dev.obreren.prost.game;

/** Who may join a round, and when an absent member has been gone too long. */
public final class JoinRules {

    public enum Result { OK, ALREADY_IN_ROUND, NO_SUCH_ROUND, FULL }

    private JoinRules() {
    }

    /** @param round the round to join, or {@code null} when none was found */
    public static Result check(boolean alreadyInRound, Round round, int maxPlayers) {
        if (alreadyInRound) return Result.ALREADY_IN_ROUND;
        if (round == null) return Result.NO_SUCH_ROUND;
        return round.full(maxPlayers) ? Result.FULL : Result.OK;
    }

    /** Whether an away member's grace period has run out; a grace of 0 ends it at once. */
    public static boolean graceOver(boolean away, long awaySince, long now, long graceMs) {
        return away && now - awaySince >= graceMs;
    }
}
