package dev.obreren.prost.game;

import dev.obreren.prost.catalogue.Rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** A round: its code, host, members and rules. */
public final class Round {

    public record Queued(String id, Kind kind, List<UUID> players) {}

    /** The code alphabet has no 0/O or 1/I. */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /**
     * With 32 characters and a length of 4, there are 32^4 = 1,048,576 codes.
     */
    private static final int CODE_LENGTH = 4;

    public final String code;
    public UUID host;
    public Pace pace;
    public final long createdAt;
    /** Whether the round stands still instead of running. */
    public boolean paused;
    /** When the next rule may be drawn. */
    public long nextDrawAt;
    public int challenges;
    /** When the last rule reminder was given. */
    long lastRuleReminder;

    /** Insertion order is join order. */
    public final LinkedHashMap<UUID, Member> members = new LinkedHashMap<>();
    /** The most recently featured rules, oldest first. */
    public final List<Rule> rules = new ArrayList<>();
    public final Set<String> used = new HashSet<>();
    public Queued queued;

    public Round(String code, UUID host, Pace pace, long createdAt) {
        this.code = code;
        this.host = host;
        this.pace = pace;
        this.createdAt = createdAt;
    }

    /**
     * The loop tries again until it draws a code that is not taken; it never returns once all
     * codes are taken.
     */
    static String newCode(Random rnd, Set<String> taken) {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < CODE_LENGTH; i++) {
                b.append(CODE_CHARS.charAt(rnd.nextInt(CODE_CHARS.length())));
            }
            if (!taken.contains(b.toString())) return b.toString();
        }
    }

    boolean full(int max) {
        // The check is >=, so a round holding exactly max members is already full.
        return members.size() >= max;
    }

    Member add(UUID id, String name, int limit, boolean water, long now) {
        Member m = new Member(id, name, limit, water, now);
        // Adding an id that is already present replaces its member but keeps that member's
        // original join position.
        members.put(id, m);
        return m;
    }

    /** @return the new host, if the old one left and someone else stays. */
    UUID remove(UUID id) {
        members.remove(id);
        if (id.equals(host) && !members.isEmpty()) {
            // The host passes to the earliest joined member who remains.
            host = members.keySet().iterator().next();
            return host;
        }
        return null;
    }

    public Member member(UUID id) {
        return members.get(id);
    }

    /** The ids of the active members, in join order. */
    public List<UUID> activeIds() {
        List<UUID> out = new ArrayList<>();
        for (Member m : members.values()) if (m.active(paused)) out.add(m.id);
        return out;
    }

    public boolean isActive(UUID id) {
        Member m = members.get(id);
        return m != null && m.active(paused);
    }

    /** Adds a rule and keeps only the latest max of them, at least one. */
    public void addRule(Rule rule, int max) {
        // A max of 0 or less still keeps one rule; with max 3, adding a fourth drops the oldest.
        rules.add(rule);
        while (rules.size() > Math.max(1, max)) rules.remove(0);
    }
}
