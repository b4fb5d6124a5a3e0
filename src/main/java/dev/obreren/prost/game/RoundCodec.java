/*
 * Converts a round to and from the plain maps, lists, strings, numbers and booleans that YAML can
 * hold. encode writes a fixed set of keys and decode reads the same keys back, so a key or list
 * order changed on one side must change on the other. decode tolerates gaps: a missing or
 * non-numeric number becomes 0, a missing limit becomes the default, and a missing or unknown pace
 * becomes NORMAL.
 */
package dev.obreren.prost.game;

import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.drink.SipLedger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * rounds.yml ↔ round state. Turns a round with its rules and members into plain maps and
 * lists for YAML, and back.
 */
final class RoundCodec {
    private RoundCodec() {
    }

    /**
     * LinkedHashMap keeps the keys in write order; members are keyed by their UUID string in the
     * iteration order of r.members.
     */
    static Map<String, Object> encode(Round r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", r.code);
        m.put("host", r.host.toString());
        m.put("pace", r.pace.key);
        m.put("created", r.createdAt);
        m.put("paused", r.paused);
        m.put("challenges", r.challenges);
        m.put("used", new ArrayList<>(r.used));
        List<Map<String, String>> rules = new ArrayList<>();
        for (Rule rule : r.rules)
            rules.add(new LinkedHashMap<>(rule.texts()));
        m.put("rules", rules);
        Map<String, Object> members = new LinkedHashMap<>();
        for (Member x : r.members.values()) {
            Map<String, Object> mm = new LinkedHashMap<>();
            mm.put("name", x.name);
            mm.put("limit", x.limit);
            mm.put("water", x.water);
            mm.put("self-paused", x.selfPaused);
            mm.put("joined", x.joinedAt);
            mm.put("jokers", x.jokers);
            mm.put("solos", x.solos);
            mm.put("duels", x.duels);
            List<List<Long>> hist = new ArrayList<>();
            for (SipLedger.Sip s : x.history)
                hist.add(List.of(s.at(), (long) s.amount()));
            mm.put("history", hist); // for the limit block after a restart
            mm.put("roulette", new ArrayList<>(x.rouletteHits)); // for the rate guard
            Tally t = x.tally;
            // The tally is stored by position, not by name; decode reads indices 0 to 7 in this
            // same order.
            mm.put("tally", List.of(t.drunk, t.water, t.given, t.won, t.lost, t.roulette,
                    t.jokersUsed, t.rulesMade));
            members.put(x.id.toString(), mm);
        }
        m.put("members", members);
        return m;
    }

    /** @return null, if the entry has no code or no host. */
    static Round decode(Map<?, ?> m, int defaultLimit) {
        Object code = m.get("code");
        Object host = m.get("host");
        if (code == null || host == null)
            return null;
        // A missing pace becomes the string "null"; if Pace.of returns null, the round falls back
        // to NORMAL.
        Pace pace = Pace.of(String.valueOf(m.get("pace")));
        // UUID.fromString throws IllegalArgumentException on a malformed host, so the whole entry
        // fails rather than being half built.
        Round r = new Round(String.valueOf(code), UUID.fromString(String.valueOf(host)),
                pace == null ? Pace.NORMAL : pace, num(m.get("created")));
        // Only a stored Boolean true counts; a missing value or the string "true" gives false.
        r.paused = Boolean.TRUE.equals(m.get("paused"));
        r.challenges = (int) num(m.get("challenges"));
        if (m.get("used") instanceof List<?> used)
            for (Object u : used)
                r.used.add(String.valueOf(u));
        if (m.get("rules") instanceof List<?> rules)
            for (Object o : rules)
                if (o instanceof Map<?, ?> rm) {
                    Map<String, String> texts = new LinkedHashMap<>();
                    rm.forEach((k, v) -> {
                        if (v != null)
                            texts.put(String.valueOf(k).toLowerCase(Locale.ROOT), String.valueOf(v));
                    });
                    if (!texts.isEmpty())
                        r.rules.add(new Rule(texts));
                }
        if (m.get("members") instanceof Map<?, ?> members)
            for (Map.Entry<?, ?> e : members.entrySet()) {
                if (!(e.getValue() instanceof Map<?, ?> mm))
                    continue;
                // A malformed member key throws and aborts the decoding of the whole round.
                UUID id = UUID.fromString(String.valueOf(e.getKey()));
                Object limit = mm.get("limit");
                // A missing name becomes "?"; a limit that is not a Number, such as the string
                // "5", becomes defaultLimit.
                Member x = r.add(id, String.valueOf(mm.get("name") == null ? "?" : mm.get("name")),
                        limit instanceof Number n ? n.intValue() : defaultLimit,
                        Boolean.TRUE.equals(mm.get("water")), num(mm.get("joined")));
                x.selfPaused = Boolean.TRUE.equals(mm.get("self-paused"));
                x.jokers = (int) num(mm.get("jokers"));
                x.solos = (int) num(mm.get("solos"));
                x.duels = (int) num(mm.get("duels"));
                if (mm.get("history") instanceof List<?> hist)
                    for (Object h : hist)
                        if (h instanceof List<?> pair && pair.size() == 2)
                            x.history.add(new SipLedger.Sip(num(pair.get(0)), (int) num(pair.get(1))));
                if (mm.get("roulette") instanceof List<?> hits)
                    for (Object h : hits)
                        x.rouletteHits.add(num(h));
                // If the list does not have exactly eight entries, the tally keeps whatever r.add
                // gave it.
                if (mm.get("tally") instanceof List<?> t && t.size() == 8) {
                    x.tally.drunk = (int) num(t.get(0));
                    x.tally.water = (int) num(t.get(1));
                    x.tally.given = (int) num(t.get(2));
                    x.tally.won = (int) num(t.get(3));
                    x.tally.lost = (int) num(t.get(4));
                    x.tally.roulette = (int) num(t.get(5));
                    x.tally.jokersUsed = (int) num(t.get(6));
                    x.tally.rulesMade = (int) num(t.get(7));
                }
                x.away = true; // bukkit knows nobody here yet
                // The offline grace period counts from load time, not from any time before the
                // restart.
                x.awaySince = System.currentTimeMillis();
            }
        // The replacement is the first member in iteration order; a round with no members keeps
        // its stored host.
        if (!r.members.containsKey(r.host) && !r.members.isEmpty())
            r.host = r.members.keySet().iterator().next(); // the stored host is no longer a member
        return r;
    }

    /**
     * Any Number is narrowed to long, so 3.7 gives 3; anything else, including null, gives 0.
     */
    private static long num(Object v) {
        return v instanceof Number n ? n.longValue() : 0;
    }
}
