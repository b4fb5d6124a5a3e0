package dev.obreren.prost.reward;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Pure decisions behind handing out sips. */
public final class HandoutRules {

    private HandoutRules() {}

    /**
     * Spreads {@code rest} sips one at a time over random players that still have room left,
     * stopping early once nobody has.
     */
    public static Map<UUID, Integer> randomRest(int rest, Map<UUID, Integer> room, Random rnd) {
        // Works on a copy, so the caller's room map is never changed.
        Map<UUID, Integer> left = new LinkedHashMap<>(room);
        Map<UUID, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < rest; i++) {
            List<UUID> open = new ArrayList<>();
            // Open players are recomputed for every sip in map order, so a seeded Random gives
            // repeatable picks. With rest 5 and room {A:1, B:2}, three sips go out and two are
            // dropped silently.
            for (Map.Entry<UUID, Integer> e : left.entrySet()) if (e.getValue() > 0) open.add(e.getKey());
            if (open.isEmpty()) break;
            UUID pick = open.get(rnd.nextInt(open.size()));
            left.merge(pick, -1, Integer::sum);
            out.merge(pick, 1, Integer::sum);
        }
        return out;
    }
}
