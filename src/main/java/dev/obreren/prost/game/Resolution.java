package dev.obreren.prost.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Who wins and who drinks when a tracker kept challenge ends - pure, on plain numbers. */
public final class Resolution {

    /** One player's state at the end; {@code doneAt} is 0 when not done. */
    public record Progress(UUID id, int progress, boolean done, boolean broken, long doneAt) {
    }

    /**
     * @param mvp     the team's best player, or {@code null}
     * @param success whether the result earns its rewards: something was won, and neither a
     *                missed team target nor a race or duel, whose stakes are sips only
     */
    public record Outcome(Map<UUID, Integer> drinks, List<UUID> winners, UUID mvp, boolean success) {
        /** The winners who earn a reward: a team's MVP alone, otherwise every winner. */
        public List<UUID> rewarded() {
            if (!success) return List.of();
            return mvp != null ? List.of(mvp) : winners;
        }
    }

    private Resolution() {
    }

    /**
     * Ties go to the earlier entry in {@code ps}, so the caller shuffles them to keep ties honest.
     *
     * @param avoid      an avoid card: a team wins when nobody slipped
     * @param teamTarget what the team's progress must add up to
     */
    public static Outcome resolve(Kind kind, boolean avoid, int sips, int teamTarget, List<Progress> ps) {
        List<UUID> winners = new ArrayList<>();
        switch (kind) {
            case SOLO, EACH -> {
                for (Progress p : ps) if (p.done()) winners.add(p.id());
            }
            case TEAM -> {
                boolean made = avoid ? ps.stream().noneMatch(Progress::broken)
                        : ps.stream().mapToInt(Progress::progress).sum() >= teamTarget;
                // A player who broke is neither the MVP nor among the winners.
                Progress mvp = null;
                for (Progress p : ps) if (!p.broken() && (mvp == null || p.progress() > mvp.progress())) mvp = p;
                if (made) for (Progress p : ps) if (!p.broken()) winners.add(p.id());
                return new Outcome(drinks(ps, winners, sips), winners,
                        mvp == null ? null : mvp.id(), made && mvp != null);
            }
            case RACE, DUEL -> {
                Progress best = null;
                for (Progress p : ps) {
                    if (p.done() && (best == null || !best.done() || p.doneAt() < best.doneAt())) best = p;
                    // A duel nobody finished goes to the higher progress; a slip counts as none.
                    else if (kind == Kind.DUEL && !p.done() && (best == null || !best.done()
                            && score(p) > score(best))) best = p;
                }
                if (best != null) winners.add(best.id());
                return new Outcome(drinks(ps, winners, sips), winners, null, false);
            }
            case REACTION, LUCK, VOTE -> throw new IllegalStateException("decided by its game");
        }
        return new Outcome(drinks(ps, winners, sips), winners, null, !winners.isEmpty());
    }

    private static int score(Progress p) {
        return p.broken() ? -1 : p.progress();
    }

    /** Everyone who did not win drinks {@code sips}. */
    private static Map<UUID, Integer> drinks(List<Progress> ps, List<UUID> winners, int sips) {
        Map<UUID, Integer> out = new LinkedHashMap<>();
        for (Progress p : ps) if (!winners.contains(p.id())) out.put(p.id(), sips);
        return out;
    }
}
