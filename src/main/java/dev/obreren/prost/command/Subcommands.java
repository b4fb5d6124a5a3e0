package dev.obreren.prost.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What the subcommands are called.
 *
 * <p>The names live in {@code lang/<language>.yml}, under {@code commands}, so translating Prost
 * translates the command too. Every name keeps working whatever language the player speaks, and the
 * English name always stays usable.
 */
public final class Subcommands {

    /** What players run for the playing itself. */
    public static final List<String> PLAYER = List.of(
            "start", "join", "invite", "decline", "leave", "pause", "status",
            "next", "pace", "kick", "end", "stats", "language", "here");

    /** The rest of what Prost listens for - never tab-completed, but they have to parse: the chat
     *  link writes {@code /prost reward}, for example. */
    public static final List<String> HIDDEN = List.of("reward", "handout", "joker", "play", "round");

    /** Admin - completed only for players who have the permission to run it. */
    public static final List<String> ADMIN = List.of("admin", "reload");

    /**
     * Every canonical name; an alias for anything outside this set is rejected with a warning.
     */
    private static final Set<String> ALL = Stream.of(PLAYER, HIDDEN, ADMIN)
            .flatMap(List::stream).collect(Collectors.toUnmodifiableSet());

    /** {@code alias -> canonical}, for typing and for clicks alike. */
    private final Map<String, String> toCanonical;

    /** The names as each language writes them, for tab-completion.
     *  {@code language -> canonical -> names}. */
    private final Map<String, Map<String, List<String>>> byLanguage;

    private Subcommands(Map<String, String> toCanonical,
                        Map<String, Map<String, List<String>>> byLanguage) {
        this.toCanonical = toCanonical;
        this.byLanguage = byLanguage;
    }

    /**
     * @param aliasesByLanguage {@code language -> canonical -> names}, as the files set them.
     */
    public static Subcommands of(Map<String, Map<String, List<String>>> aliasesByLanguage,
                                 Consumer<String> warn) {
        Map<String, String> map = new HashMap<>();
        // Canonical names claim themselves first, so no language can take an English name: a file
        // writing "start" as a name for join is warned about and skipped.
        for (String c : ALL) map.put(c, c);

        // Only the names that were accepted, so rejected ones aren't offered to tab-complete.
        Map<String, Map<String, List<String>>> kept = new HashMap<>();

        // When two languages want the same word for different subcommands, the one handled first
        // keeps it; the order is that of the given maps.
        aliasesByLanguage.forEach((lang, aliases) -> aliases.forEach((canonical, typed) -> {
            if (!ALL.contains(canonical)) {
                warn.accept("lang/" + lang + ".yml commands." + canonical + ": there is no such subcommand");
                return;
            }
            List<String> names = kept.computeIfAbsent(lang, k -> new HashMap<>())
                    .computeIfAbsent(canonical, k -> new ArrayList<>());
            for (String n : typed) {
                // Trimmed and lowercased the same way canonical() treats typed input: "  Starten "
                // becomes "starten".
                String alias = n.trim().toLowerCase(Locale.ROOT);
                // A name containing whitespace could never arrive as one command argument.
                if (alias.isEmpty() || alias.chars().anyMatch(Character::isWhitespace)) {
                    warn.accept("lang/" + lang + ".yml commands." + canonical + ": '" + n + "' is not a single word - skipped");
                    continue;
                }
                // The canonical name itself or a repeat in the same list is skipped silently; the
                // same word for the same subcommand in two languages is accepted in both.
                if (!alias.equals(canonical) && !names.contains(alias)) {
                    String taken = map.get(alias);
                    if (taken != null && !taken.equals(canonical)) {
                        warn.accept("lang/" + lang + ".yml: '" + alias + "' already means " + taken
                                + " - skipped as a name for " + canonical);
                        continue;
                    }
                    map.put(alias, canonical);
                    names.add(alias);
                }
            }
        }));
        // The lookup map is made immutable; a rejected name appears in neither map.
        return new Subcommands(Map.copyOf(map), kept);
    }

    /** The canonical subcommand a typed (or clicked) name stands for - unknown ones pass through
     *  unchanged. */
    public String canonical(String typed) {
        String t = typed.trim().toLowerCase(Locale.ROOT);
        // Unknown names come back trimmed and lowercased, so the caller's default branch handles
        // them.
        return toCanonical.getOrDefault(t, t);
    }

    /** Everything offered to tab-completion for a player speaking {@code lang}: the canonical names,
     *  and whatever that language writes them as. */
    public List<String> visible(String lang, boolean admin) {
        List<String> out = new ArrayList<>();
        for (String c : PLAYER) out.addAll(namesOf(c, lang));
        // Hidden names are never offered, whatever the permission.
        if (admin) for (String c : ADMIN) out.addAll(namesOf(c, lang));
        return out;
    }

    /** The names one subcommand is offered under for a player speaking {@code lang}: the canonical
     *  name plus the translation. */
    public List<String> namesOf(String canonical, String lang) {
        // The canonical name always comes first; a language with no names for it adds nothing.
        List<String> out = new ArrayList<>(List.of(canonical));
        out.addAll(byLanguage.getOrDefault(lang, Map.of()).getOrDefault(canonical, List.of()));
        return out;
    }
}
