package dev.obreren.prost.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** The pure rules of the vote game. */
final class VoteRules {

    private VoteRules() {}

    /** Who draws whom: a random permutation of two or more players in which nobody draws themselves. */
    static Map<UUID, UUID> derangement(List<UUID> order, Random rnd) {
        List<UUID> to = new ArrayList<>(order);
        Map<UUID, UUID> out = new LinkedHashMap<>();
        while (out.size() < order.size()) {
            Collections.shuffle(to, rnd);
            out.clear();
            for (int i = 0; i < to.size() && !to.get(i).equals(order.get(i)); i++) out.put(order.get(i), to.get(i));
        }
        return out;
    }

    /** Votes per player of the round, in its order; votes for anyone else are not counted. */
    static Map<UUID, Integer> counts(List<UUID> order, Map<UUID, UUID> votes) {
        Map<UUID, Integer> out = new LinkedHashMap<>();
        for (UUID id : order) out.put(id, 0);
        for (UUID b : votes.values()) out.computeIfPresent(b, (k, n) -> n + 1);
        return out;
    }

    /** Most votes win, fewest votes drink the sips; when all are equal nobody wins or drinks. */
    static Verdict verdict(List<UUID> order, Map<UUID, UUID> votes, int sips) {
        Map<UUID, Integer> counts = counts(order, votes);
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        for (int n : counts.values()) { max = Math.max(max, n); min = Math.min(min, n); }
        List<UUID> winners = new ArrayList<>();
        Map<UUID, Integer> drinks = new LinkedHashMap<>();
        if (max > min) for (Map.Entry<UUID, Integer> c : counts.entrySet()) {
            if (c.getValue() == max) winners.add(c.getKey());
            if (c.getValue() == min) drinks.put(c.getKey(), sips);
        }
        return new Verdict(drinks, winners, Map.of());
    }
}
