/*
 * Checks one challenge definition and returns every problem it finds as a message; an empty list
 * means the definition passed. validate first runs general checks on counts, ranges and
 * kind/tracker pairs, then resolves the targets through Tags. If a tag cannot be resolved, it
 * stops there. Otherwise it picks checks by tracker, sharing the helpers materials, entities, stat
 * and reach, and ends with the dimension-need checks. All helpers append to the same list p.
 * Whether a name exists is asked only through the caller-supplied Names interface.
 */
package dev.obreren.prost.catalogue;

import dev.obreren.prost.game.Kind;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rules that hold for every definition before it can enter the catalogue: targets
 * must name things that exist, trackers, modes and kinds must fit together, and
 * anything that only exists in another dimension needs the matching need.
 * Every problem found is reported, not just the first.
 */
final class CatalogueRules {
    /**
     * Tracker names that validate accepts. A tracker listed here but not named in validate's
     * switch, such as tower, falls to default and gets only the shared checks before and after the
     * switch.
     */
    static final Set<String> TRACKERS = Set.of(
            "mine", "stat", "collect", "gift", "inventory", "count", "distinct",
            "reach", "avoid", "wear", "tower", "proximity", "reaction", "potato", "luck", "vote");

    /**
     * Used twice: for each also-avoid entry, and for each comma-separated part of an avoid
     * tracker's mode.
     */
    static final Set<String> AVOID_MODES = Set.of(
            "damage", "explosion-damage", "death", "jump", "sprint", "eat",
            "chat", "break", "kill", "water", "sleep");

    private static final Set<String> DISTINCT_SOURCES = Set.of(
            "mine", "collect", "consume", "craft", "kill", "biome");
    private static final Set<String> REACH_MODES = Set.of(
            "below", "above", "distance", "dimension", "structure");
    private static final Set<String> PROXIMITY_MODES = Set.of(
            "all", "block", "hug");
    private static final Set<Kind> AVOID_KINDS = Set.of(Kind.TEAM, Kind.EACH, Kind.SOLO);
    static final Set<String> REACTION_MODES = Set.of(
            "crouch", "water", "chat", "look_up", "jump", "hold", "sit", "eat", "freeze");
    private static final Set<Kind> REACTION_KINDS = Set.of(Kind.REACTION, Kind.SOLO);
    private static final Set<String> REACTION_TRACKERS = Set.of("reaction", "potato");
    /**
     * Maps each luck mode to the kinds it may be played as. A mode missing from the map is
     * reported as unknown. For example, coin with kinds [DUEL, SOLO] reports SOLO.
     */
    static final Map<String, Set<Kind>> LUCK_MODES = Map.of(
            "wheel", Set.of(Kind.LUCK, Kind.SOLO),
            "coin", Set.of(Kind.DUEL),
            "chests", Set.of(Kind.SOLO),
            "dice", Set.of(Kind.SOLO),
            "high_low", Set.of(Kind.DUEL, Kind.SOLO),
            "boxes", Set.of(Kind.LUCK));
    /**
     * Trackers that may not be combined with any also-avoid entry.
     */
    private static final Set<String> GAME_TRACKERS = Set.of("reaction", "potato", "luck", "vote");
    private static final Set<String> VOTE_MODES = Set.of("", "portrait");

    /**
     * Inclusive bounds: a card with 900 seconds passes, one with 901 is reported, and sips of 0 or
     * 7 are reported.
     */
    private static final int MIN_SIPS = 1, MAX_SIPS = 6, MIN_SECONDS = 10, MAX_SECONDS = 900;

    private CatalogueRules() {}

    /**
     * Name lookups supplied by the caller, one yes/no question per category. stat asks material
     * before block or item, so a name only gets the block/item message once it is a known
     * material.
     */
    interface Names {
        boolean material(String name);

        boolean entity(String name);

        boolean statistic(String name);

        boolean item(String name);

        boolean block(String name);
    }

    /**
     * Gathers all problems rather than stopping at the first. The one exception is an unknown tag
     * in the targets, which ends checking with the messages found so far.
     */
    static List<String> validate(ChallengeDef d, Names names) {
        List<String> p = new ArrayList<>();
        if (d.names().isEmpty() || d.texts().isEmpty()) {
            p.add("needs a name and a text in at least one language");
        }
        if (!TRACKERS.contains(d.tracker())) {
            p.add("unknown tracker '" + d.tracker() + "'");
        }
        if (d.sips() < MIN_SIPS || d.sips() > MAX_SIPS) {
            p.add("sips must be " + MIN_SIPS + "-" + MAX_SIPS);
        }
        if (d.seconds() < MIN_SECONDS || d.seconds() > MAX_SECONDS) {
            p.add("seconds must be " + MIN_SECONDS + "-" + MAX_SECONDS);
        }
        // Any of the four fields below 1 produces this one combined message, added once even if
        // several fail.
        if (d.amount() < 1 || d.give() < 1 || d.weight() < 1 || d.minPlayers() < 1) {
            p.add("amount/give/weight/min-players must be >= 1");
        }
        if (d.kinds().isEmpty()) {
            p.add("no kinds");
        }
        if (d.rewards().isEmpty()) {
            p.add("no rewards");
        }
        for (String a : d.alsoAvoid()) {
            if (!AVOID_MODES.contains(a)) {
                p.add("unknown also-avoid '" + a + "'");
            }
        }
        // Each entry was already checked on its own above. So an unknown entry on a luck card
        // yields both an unknown message and this one.
        if (!d.alsoAvoid().isEmpty() && GAME_TRACKERS.contains(d.tracker())) {
            p.add("also-avoid does not work with tracker " + d.tracker());
        }
        // These three checks go from kind to tracker; the reverse direction, which kinds a tracker
        // allows, is checked inside the switch below.
        if (d.kinds().contains(Kind.REACTION) && !REACTION_TRACKERS.contains(d.tracker())) {
            p.add("kind reaction does not work with tracker " + d.tracker());
        }
        if (d.kinds().contains(Kind.LUCK) && !"luck".equals(d.tracker())) {
            p.add("kind luck does not work with tracker " + d.tracker());
        }
        if (d.kinds().contains(Kind.VOTE) && !"vote".equals(d.tracker())) {
            p.add("kind vote does not work with tracker " + d.tracker());
        }

        // A null result means some tag is unknown. Returning here means no tracker or dimension
        // checks run on a partial target list.
        List<String> resolved = Tags.resolveAll(d.targets());
        if (resolved == null) {
            p.add("unknown tag in " + d.targets());
            return p;
        }

        switch (d.tracker()) {
            // These trackers need at least one target, and every target must be a known material.
            case "mine", "collect", "gift", "inventory" -> materials(p, resolved, names, true);
            case "wear" -> {
                if (!"head".equals(d.mode())) {
                    p.add("wear supports mode head");
                }
                materials(p, resolved, names, true);
            }
            case "stat" -> stat(p, d, resolved, names);
            case "count" -> {
                // place forbids targets. consume allows an empty target list (required false) but
                // still checks each given name as a material.
                if ("place".equals(d.mode())) {
                    if (!resolved.isEmpty()) {
                        p.add("count place takes no targets");
                    }
                } else if ("consume".equals(d.mode())) {
                    materials(p, resolved, names, false);
                } else {
                    p.add("count mode must be place or consume");
                }
            }
            case "distinct" -> {
                // An unknown source skips all target checks because of the else-if chain. kill
                // needs entities, biome forbids targets, and the other sources take optional
                // materials.
                if (!DISTINCT_SOURCES.contains(d.source())) {
                    p.add("unknown distinct source '" + d.source() + "'");
                } else if ("kill".equals(d.source())) {
                    entities(p, resolved, names);
                } else if ("biome".equals(d.source())) {
                    if (!resolved.isEmpty()) {
                        p.add("distinct biome takes no targets");
                    }
                } else {
                    materials(p, resolved, names, false);
                }
            }
            case "reach" -> reach(p, d);
            case "avoid" -> {
                // Each part is trimmed only for the lookup, so the message shows the raw part. For
                // example, "jump, swim" reports unknown avoid mode ' swim' with its leading space.
                for (String mode : d.mode().split(",")) {
                    if (!AVOID_MODES.contains(mode.trim())) {
                        p.add("unknown avoid mode '" + mode + "'");
                    }
                }
                // Every listed kind outside TEAM, EACH and SOLO gets its own message.
                for (Kind k : d.kinds()) {
                    if (!AVOID_KINDS.contains(k)) {
                        p.add("avoid cannot be played as " + k.key);
                    }
                }
            }
            case "proximity" -> {
                if (!PROXIMITY_MODES.contains(d.mode())) {
                    p.add("proximity mode must be all, block or hug");
                }
                if (!isNumber(d.value())) {
                    p.add("proximity needs a numeric value");
                }
            }
            case "reaction" -> {
                if (!REACTION_MODES.contains(d.mode())) {
                    p.add("unknown reaction mode '" + d.mode() + "'");
                }
                for (Kind k : d.kinds()) {
                    if (!REACTION_KINDS.contains(k)) {
                        p.add("reaction cannot be played as " + k.key);
                    }
                }
                // Only hold looks at targets; the other reaction modes ignore them.
                if ("hold".equals(d.mode())) {
                    materials(p, resolved, names, true);
                }
            }
            case "potato" -> {
                // Potato is checked only by kind, and REACTION is the only kind allowed; its mode
                // is not checked.
                for (Kind k : d.kinds()) {
                    if (k != Kind.REACTION) {
                        p.add("potato cannot be played as " + k.key);
                    }
                }
            }
            case "luck" -> {
                Set<Kind> allowed = LUCK_MODES.get(d.mode());
                // An unknown mode skips the kind check, because there is no allowed set to compare
                // against.
                if (allowed == null) {
                    p.add("unknown luck mode '" + d.mode() + "'");
                } else {
                    for (Kind k : d.kinds()) {
                        if (!allowed.contains(k)) {
                            p.add("luck mode " + d.mode() + " cannot be played as " + k.key);
                        }
                    }
                }
            }
            case "vote" -> {
                if (!VOTE_MODES.contains(d.mode())) {
                    p.add("unknown vote mode '" + d.mode() + "'");
                }
                for (Kind k : d.kinds()) {
                    if (k != Kind.VOTE) {
                        p.add("vote cannot be played as " + k.key);
                    }
                }
            }
            default -> { }
        }

        // Runs for every tracker, including ones with no case above. For example, a BLAZE_ROD
        // target without a nether need is reported.
        for (String name : resolved) {
            Need need = DimensionLocks.required(name);
            if (need != null && !d.needs().contains(need)) {
                p.add(name + " exists only with needs: [" + need.key + "]");
            }
        }
        // A card that itself enters a dimension must declare the matching need. Note that the
        // reach value is the_end while the need key is end.
        if (d.entersDimension("nether") && !d.needs().contains(Need.NETHER)) {
            p.add("entering the Nether needs needs: [nether]");
        }
        if (d.entersDimension("the_end") && !d.needs().contains(Need.END)) {
            p.add("entering the End needs needs: [end]");
        }
        return p;
    }

    /**
     * d.stat may name several stats, split by StatTypes.split. Each must be in StatTypes.KNOWN and
     * also be known to names.statistic. materials and entities run once per stat, so two material
     * stats with no targets report targets missing twice.
     */
    private static void stat(List<String> p, ChallengeDef d, List<String> resolved, Names names) {
        List<String> stats = StatTypes.split(d.stat());
        if (stats.isEmpty()) {
            p.add("stat missing");
        }
        for (String s : stats) {
            StatTypes.Target t = StatTypes.KNOWN.get(s);
            if (t == null || !names.statistic(s)) {
                p.add("unknown stat '" + s + "'");
                continue;
            }
            switch (t) {
                case NONE -> {
                    if (!resolved.isEmpty()) {
                        p.add(s + " takes no targets");
                    }
                }
                case MATERIAL -> {
                    materials(p, resolved, names, true);
                    // Block stats need targets that are blocks, other material stats need items.
                    // Names that are not materials at all are skipped here, because materials
                    // already reported them.
                    boolean blockStat = StatTypes.BLOCK_STATS.contains(s);
                    for (String n : resolved) {
                        if (names.material(n) && (blockStat ? !names.block(n) : !names.item(n))) {
                            p.add(s + " needs " + (blockStat ? "a block" : "an item") + ", " + n + " is none");
                        }
                    }
                }
                case ENTITY -> entities(p, resolved, names);
            }
        }
    }

    /**
     * An unknown mode returns at once, so its value is never checked.
     */
    private static void reach(List<String> p, ChallengeDef d) {
        if (!REACH_MODES.contains(d.mode())) {
            p.add("unknown reach mode '" + d.mode() + "'");
            return;
        }
        switch (d.mode()) {
            case "below", "above", "distance" -> {
                if (!isNumber(d.value())) {
                    p.add("reach " + d.mode() + " needs a number");
                }
            }
            case "dimension" -> {
                // Only the exact strings nether and the_end pass; end is rejected.
                if (!Set.of("nether", "the_end").contains(d.value())) {
                    p.add("dimension must be nether or the_end");
                }
            }
            case "structure" -> {
                if (!"village".equals(d.value())) {
                    p.add("structure supports village");
                }
            }
            default -> { }
        }
    }

    /**
     * required adds targets missing for an empty list; the per-name material check runs either
     * way.
     */
    private static void materials(List<String> p, List<String> resolved, Names names,
            boolean required) {
        if (required && resolved.isEmpty()) {
            p.add("targets missing");
        }
        for (String n : resolved) {
            if (!names.material(n)) {
                p.add("unknown material " + n);
            }
        }
    }

    /**
     * Unlike materials, an empty target list is always reported here.
     */
    private static void entities(List<String> p, List<String> resolved, Names names) {
        if (resolved.isEmpty()) {
            p.add("targets missing");
        }
        for (String n : resolved) {
            if (!names.entity(n)) {
                p.add("unknown entity " + n);
            }
        }
    }

    /**
     * Accepts anything Double.parseDouble takes after trimming, for example "-5", " 1e3 " or
     * "NaN".
     */
    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
