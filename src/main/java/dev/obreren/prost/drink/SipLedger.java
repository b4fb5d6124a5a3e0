package dev.obreren.prost.drink;

import java.util.List;

/**
 * The drinking rules detached from bukkit, the title and the player: the limit
 * math and the joker gate are pure, so they run without a server.
 */
public final class SipLedger {

    private SipLedger() {
    }

    public enum Source { CHALLENGE, ROULETTE, HANDOUT }

    /** One recorded drink - the rolling-hour ledger records amount and time. */
    public record Sip(long at, int amount) {
    }

    /**
     * One hour in milliseconds (60 × 60 × 1000).
     */
    static final long HOUR_MS = 3_600_000L;

    /** Outcome of one drink attempt against the limit. */
    record Applied(int drunk, int lapsed) {
    }

    /** Sips inside the rolling window - the limit counts drinks in the last hour. */
    public static int recent(List<Sip> history, long now) {
        int sum = 0;
        for (Sip s : history) {
            // The bound is strict, so a sip exactly one hour old no longer counts, which matches
            // the pruning in apply.
            if (now - s.at() < HOUR_MS) sum += s.amount();
        }
        return sum;
    }

    /** Sips that may still be drunk before the limit cuts in. */
    public static int room(List<Sip> history, long now, int limit) {
        // This is clamped at 0 for a history that is already over the limit, for example after the
        // limit was lowered.
        return Math.max(0, limit - recent(history, now));
    }

    /** Applies a drink against the limit, dropping entries older than an hour. */
    static Applied apply(List<Sip> history, long now, int amount, int limit) {
        // Pruning first keeps the history from growing without bound.
        history.removeIf(s -> now - s.at() >= HOUR_MS);
        // Negative amounts are treated as 0.
        int wanted = Math.max(0, amount);
        int drunk = Math.min(wanted, room(history, now, limit));
        // Sips that were never drunk are not recorded.
        if (drunk > 0) history.add(new Sip(now, drunk));
        // With limit 10, 7 recent sips and amount 5, the result is drunk 3 and lapsed 2.
        return new Applied(drunk, wanted - drunk);
    }

    /** Is the joker offered? Only to online players with jokers left, and never
     *  for handouts. */
    static boolean offerJoker(int jokers, Source source, boolean online) {
        return online && jokers > 0 && source != Source.HANDOUT;
    }
}
