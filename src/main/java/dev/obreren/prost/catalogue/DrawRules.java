package dev.obreren.prost.catalogue;

import dev.obreren.prost.game.Kind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The draw rules, decided from plain booleans about the world rather than from the
 * live server.
 */
public final class DrawRules {
    /** What the draw needs to know about the world, and nothing more. */
    public record Conditions(boolean netherOpen, boolean endOpen, boolean night, boolean rain,
                             boolean thunder, boolean anyoneInNether, boolean anyoneInEnd,
                             boolean anyoneFull) {
    }

    /** What players can pick up from the ground, for checking a hold card is still playable. */
    private static final Set<String> NETHER_GROUND =
            Set.of("NETHERRACK", "SOUL_SAND", "SOUL_SOIL", "GRAVEL", "BASALT", "BLACKSTONE", "MAGMA_BLOCK");

    /**
     * The only ground block counted for the End.
     */
    private static final Set<String> END_GROUND = Set.of("END_STONE");

    /** A drawn challenge: which definition, and in which kind. */
    public record Choice(ChallengeDef def, Kind kind) {
    }

    public record Draw(Choice choice, boolean poolReset) {
    }

    private DrawRules() {
    }

    /** Whether this card can be dealt in the current world state. */
    public static boolean feasible(ChallengeDef d, Conditions c) {
        // Every need must hold, and an empty needs set passes. The switch has no default, so each
        // new Need needs a case here before this compiles.
        for (Need n : d.needs()) {
            boolean ok = switch (n) {
                case NETHER -> c.netherOpen();
                case END -> c.endOpen();
                case NIGHT -> c.night();
                case DAY -> !c.night();
                case RAIN -> c.rain();
                case THUNDER -> c.thunder();
            };
            if (!ok) return false;
        }
        // A card that sends players into a dimension is not dealt while someone is already there.
        if (d.entersDimension("nether") && c.anyoneInNether()) return false;
        if (d.entersDimension("the_end") && c.anyoneInEnd()) return false;
        // A reaction card whose trigger no one in the party could ever perform is not dealt.
        return !"reaction".equals(d.tracker()) || doable(d, c);
    }

    /** Whether a reaction card can be completed at all here. */
    private static boolean doable(ChallengeDef d, Conditions c) {
        return switch (d.mode()) {
            case "water" -> !c.anyoneInNether(); // no water in the Nether
            case "eat" -> !c.anyoneFull(); // a full player cannot eat
            // For each restricted dimension someone is in, at least one target must be on that
            // dimension's ground list. With someone in the End and NETHERRACK as the only target,
            // the card is not doable.
            case "hold" -> (!c.anyoneInNether() || holdsAny(d, NETHER_GROUND))
                    && (!c.anyoneInEnd() || holdsAny(d, END_GROUND));
            default -> true;
        };
    }

    private static boolean holdsAny(ChallengeDef d, Set<String> ground) {
        List<String> targets = Tags.resolveAll(d.targets());
        // An unknown tag gives null, and the card then counts as not holdable.
        return targets != null && targets.stream().anyMatch(ground::contains);
    }

    /** The kinds playable with this many participants, in the definition's order. */
    public static List<Kind> kinds(ChallengeDef d, int active) {
        List<Kind> out = new ArrayList<>();
        // A minPlayers below 1 counts as 1. A single player gets only SOLO. With more players,
        // each kind's own minPlayers decides.
        if (active < Math.max(1, d.minPlayers())) return out;
        for (Kind k : d.kinds()) {
            boolean ok = active == 1 ? k == Kind.SOLO : active >= k.minPlayers;
            if (ok) out.add(k);
        }
        return out;
    }

    /** Every drawable (definition, kind) pair not in {@code used}. */
    static List<Choice> eligible(List<ChallengeDef> all, Set<String> used, int active, Conditions c) {
        List<Choice> out = new ArrayList<>();
        for (ChallengeDef d : all) {
            if (used.contains(d.id()) || !feasible(d, c)) continue;
            for (Kind k : kinds(d, active)) out.add(new Choice(d, k));
        }
        return out;
    }

    /**
     * One draw: a kind chosen by {@code kindWeights}, then a definition of that kind by
     * its weight. When everything has been used, the pool starts over.
     */
    public static Draw draw(List<ChallengeDef> all, Set<String> used, int active, Conditions c,
                            Map<Kind, Integer> kindWeights, Random rnd) {
        List<Choice> pool = eligible(all, used, active, c);
        boolean reset = false;
        if (pool.isEmpty()) {
            // Recomputed ignoring used. reset tells the caller the pool started over. If this is
            // empty too, draw returns null.
            pool = eligible(all, Set.of(), active, c);
            reset = true;
        }
        Choice pick = pick(pool, kindWeights, rnd);
        return pick == null ? null : new Draw(pick, reset);
    }

    /** Up to {@code n} picks with distinct definitions. */
    public static List<Choice> cards(List<ChallengeDef> all, Set<String> used, int active, Conditions c,
                                     Map<Kind, Integer> kindWeights, Random rnd, int n) {
        List<Choice> out = new ArrayList<>();
        // Works on a copy, so the caller's used set is left unchanged. Each pick's id is added, so
        // a definition with several kinds appears at most once.
        Set<String> taken = new HashSet<>(used);
        for (int i = 0; i < n; i++) {
            Choice pick = pick(eligible(all, taken, active, c), kindWeights, rnd);
            if (pick == null) break;
            out.add(pick);
            taken.add(pick.def().id());
        }
        return out;
    }

    private static Choice pick(List<Choice> pool, Map<Kind, Integer> kindWeights, Random rnd) {
        if (pool.isEmpty()) return null;
        // Insertion order keeps the cumulative walk below repeatable for a given Random.
        var present = new LinkedHashSet<Kind>();
        for (Choice ch : pool) present.add(ch.kind());
        int total = 0;
        // Missing and negative kind weights count as 0. With TEAM 3 and SOLO 1, total is 4: r 0 to
        // 2 picks TEAM and r 3 picks SOLO.
        for (Kind k : present) total += Math.max(0, kindWeights.getOrDefault(k, 0));
        Kind kind;
        if (total == 0) {
            // Every present kind weighted 0: fall back to even odds.
            List<Kind> ks = new ArrayList<>(present);
            kind = ks.get(rnd.nextInt(ks.size()));
        } else {
            int r = rnd.nextInt(total);
            kind = null;
            for (Kind k : present) {
                r -= Math.max(0, kindWeights.getOrDefault(k, 0));
                if (r < 0) {
                    kind = k;
                    break;
                }
            }
        }
        Kind chosen = kind;
        List<Choice> ofKind = pool.stream().filter(ch -> ch.kind() == chosen).toList();
        int sum = 0;
        // Definition weights below 1 count as 1, so every card of the chosen kind can still be
        // drawn.
        for (Choice ch : ofKind) sum += Math.max(1, ch.def().weight());
        int r = rnd.nextInt(sum);
        for (Choice ch : ofKind) {
            r -= Math.max(1, ch.def().weight());
            if (r < 0) return ch;
        }
        return ofKind.get(ofKind.size() - 1);
    }

    /** Fewest-completions-first picker: shuffle for ties, then stable sort. */
    public static UUID fewest(Map<UUID, Integer> counts, List<UUID> candidates, Random rnd) {
        List<UUID> picked = lowest(counts, candidates, rnd, 1);
        return picked.isEmpty() ? null : picked.get(0);
    }

    /** The two players with the fewest completions. */
    public static List<UUID> fewestTwo(Map<UUID, Integer> counts, List<UUID> candidates, Random rnd) {
        return lowest(counts, candidates, rnd, 2);
    }

    private static List<UUID> lowest(Map<UUID, Integer> counts, List<UUID> candidates, Random rnd, int n) {
        List<UUID> shuffled = new ArrayList<>(candidates);
        // List.sort is stable, so shuffling first breaks ties in completion count at random.
        // Players missing from counts count as 0.
        Collections.shuffle(shuffled, rnd);
        shuffled.sort((x, y) -> Integer.compare(counts.getOrDefault(x, 0), counts.getOrDefault(y, 0)));
        return shuffled.subList(0, Math.min(n, shuffled.size()));
    }
}
