package dev.obreren.prost.i18n;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The loaded text files: for each language, flattened
 * {@code "<namespace>.<key>" -> value} entries (scalar or chat-line list).
 * A new instance is handed to {@link Msg#bind} on every load.
 *
 * <p>Lookup fallback chain: requested language -> default language ->
 * {@value #FALLBACK} -> the key string itself (warned once per key), so a
 * missing translation shows up in chat instead of crashing.
 */
public final class Lang {

    /** The last language tried before falling back to the key itself. */
    public static final String FALLBACK = "en";

    /** Key prefix of the alias lists; these are alternatives, not chat text. */
    private static final String ALIAS_PREFIX = "commands.";

    /** MiniMessage line break used when a list value is joined into one string. */
    private static final String CHAT_LINE_BREAK = "<newline>";

    /** language code -> flattened message table. */
    private final Map<String, Map<String, Object>> files;
    /** language.default. */
    private final String defaultLanguage;
    private final Consumer<String> warn;

    /** Keys already reported missing everywhere — the warning fires once per key,
     *  not per lookup. */
    private final Set<String> warned = ConcurrentHashMap.newKeySet();

    /**
     * @param files           language code -> message table
     * @param defaultLanguage the {@code language.default} value
     * @param warn            sink for the missing-translation warning
     */
    public Lang(Map<String, Map<String, Object>> files, String defaultLanguage, Consumer<String> warn) {
        // The tables are kept as passed; LangFiles hands in an immutable copy.
        this.files = files;
        this.defaultLanguage = defaultLanguage;
        this.warn = warn;
    }

    public static Lang empty() {
        // With no tables, every lookup ends at the key itself, and the no-op sink drops the
        // missing-key warning.
        return new Lang(Map.of(), FALLBACK, w -> {});
    }

    public boolean has(String code) {
        return files.containsKey(code);
    }

    public Set<String> languages() {
        return files.keySet();
    }

    public String defaultLanguage() {
        return defaultLanguage;
    }

    /** The key as one MiniMessage string; a list value is its lines joined by
     *  {@link #CHAT_LINE_BREAK}. */
    public String template(String code, String key) {
        Object v = find(code, key);
        // A list ["a", "b"] becomes "a<newline>b", so MiniMessage renders it as two chat lines.
        return v instanceof List<?> l
                ? String.join(CHAT_LINE_BREAK, l.stream().map(String::valueOf).toList())
                : String.valueOf(v);
    }

    /** The key as chat lines; a scalar returns one line. */
    public List<String> lines(String code, String key) {
        Object v = find(code, key);
        return v instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of(String.valueOf(v));
    }

    /** The {@code commands.} section of one language: alias to its alternatives. */
    public Map<String, List<String>> aliases(String code) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        files.getOrDefault(code, Map.of()).forEach((key, value) -> {
            // Only list values under commands. count; a plain text under that prefix is left out.
            if (key.startsWith(ALIAS_PREFIX) && value instanceof List<?> l) {
                out.put(key.substring(ALIAS_PREFIX.length()), l.stream().map(String::valueOf).toList());
            }
        });
        return out;
    }

    /** requested -> default -> en -> key; first tier where the key exists wins. */
    private Object find(String code, String key) {
        // The tiers are tried in order. If code is already the default or en, that table is simply
        // checked again.
        for (String c : new String[] {code, defaultLanguage, FALLBACK}) {
            Object v = files.getOrDefault(c, Map.of()).get(key);
            // Only a String or a List is an answer; any other value falls through to the next
            // tier.
            if (v instanceof String || v instanceof List<?>) {
                return v;
            }
        }
        // add returns false once the key is in the set, so the warning fires only on the first
        // miss.
        if (warned.add(key)) {
            warn.accept("text '" + key + "' is missing in every language file - showing the key");
        }
        // The bare key is returned and rendered as MiniMessage text, so the gap stays visible in
        // chat.
        return key;
    }
}
