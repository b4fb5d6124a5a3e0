/*
 * Turns the parsed config.yml map into one `PluginConfig`. `parse` wraps the root in a `Section`,
 * which carries the dotted key path so warnings name the full key, such as storage.mysql.port.
 * Each setting is read through Section's typed accessors or a dedicated check: language code,
 * aliases, storage type, table prefix, port or dimension mode. Rejected values go to the `warn`
 * consumer and are replaced by a default. A few adjustments happen silently, such as dropping
 * duplicate aliases or raising negative AFK minutes to zero. `DEFAULTS` parses an empty map with a
 * consumer that discards warnings.
 */
package dev.obreren.prost.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * The plugin-wide `config.yml` as one record.
 *
 * <p>Every read is defensive - a broken value logs one warning and keeps its default; typed values come
 * from {@link Section}.</p>
 */
public record PluginConfig(
        String defaultLanguage,
        boolean perPlayerLanguage,
        ThemeColors theme,
        List<String> commandAliases,
        Set<String> worlds,
        List<AreaBox> excludedAreas,
        DimensionMode nether,
        DimensionMode end,
        int afkMinutes,
        boolean useEssentials,
        boolean parsePlaceholders,
        boolean firstRoundNotice,
        Storage storage,
        boolean metrics,
        boolean updateChecker) {

    /**
     * The colour strings are stored as written; nothing here checks their format.
     */
    public record ThemeColors(String primary, String highlight, String ok, String error, String muted) {
    }

    /**
     * Database connection settings; only the type, table prefix and port are checked.
     */
    public record Storage(
            String type, String host, int port, String database, String user, String password,
            String tablePrefix, String parameters) {

        /** Whether MySQL is selected. */
        public boolean mysql() {
            // The comparison is exact and lowercase. `parse` lowercases the type and limits it to
            // sqlite or mysql, so records built there match it.
            return "mysql".equals(type);
        }

        /**
         * The generated record `toString` would print every component; this one writes *** in
         * place of the password.
         */
        @Override
        public String toString() {
            // the password is masked
            return "Storage[type=" + type + ", host=" + host + ", port=" + port + ", database=" + database
                    + ", user=" + user + ", password=***, tablePrefix=" + tablePrefix + ", parameters=" + parameters + "]";
        }
    }

    /**
     * `auto`, `on` or `off`. A broken value logs a warning and falls back to `auto`.
     */
    public enum DimensionMode {
        AUTO, ON, OFF;

        /**
         * A missing value gives AUTO without a warning. Text is trimmed and compared ignoring
         * case, so " On " gives ON. A number such as 1 is warned about and becomes AUTO.
         */
        static DimensionMode of(Object v, Consumer<String> warn, String key) {
            if (v == null) {
                return AUTO;
            }
            // YAML reads bare on/off as booleans
            if (v instanceof Boolean b) {
                // Lets a bare `true`/`false` (or anything else YAML reads as a boolean) select ON
                // or OFF.
                return b ? ON : OFF;
            }
            for (DimensionMode m : values()) {
                if (m.name().equalsIgnoreCase(String.valueOf(v).trim())) {
                    return m;
                }
            }
            warn.accept(key + ": '" + v + "' is not auto, on or off - using auto");
            return AUTO;
        }
    }

    /**
     * Two or three lowercase letters. Input is lowercased first, so "DE" passes but "de_DE" does
     * not.
     */
    private static final Pattern LANGUAGE = Pattern.compile("[a-z]{2,3}");
    /**
     * At most 32 characters of lowercase letters, digits, underscore and hyphen. Aliases are
     * lowercased before matching.
     */
    private static final Pattern ALIAS = Pattern.compile("[a-z0-9_-]{1,32}");
    // Empty means no prefix; otherwise a plain SQL identifier of up to 16 characters.
    private static final Pattern TABLE_PREFIX = Pattern.compile("([A-Za-z_][A-Za-z0-9_]{0,15})?");
    private static final String MAIN_COMMAND = "prost";
    private static final int DEFAULT_PORT = 3306;
    private static final int MAX_PORT = 65535;

    /** Every setting at its default. */
    public static final PluginConfig DEFAULTS = parse(Map.of(), w -> {});

    /**
     * Parses the config; every broken value reports one warning and is replaced by its default.
     */
    public static PluginConfig parse(Map<?, ?> root, Consumer<String> warn) {
        Section r = new Section(root == null ? Map.of() : root, "", warn);
        Section language = r.sub("language");
        Section theme = r.sub("theme");
        Section commands = r.sub("commands");
        Section dims = r.sub("dimensions");
        Section afk = r.sub("afk");
        Section papi = r.sub("placeholderapi");
        Section notices = r.sub("notices");
        Section storage = r.sub("storage");
        Section mysql = storage.sub("mysql");

        // Any scalar becomes text through `str`, then is trimmed and lowercased before the pattern
        // check.
        String lang = language.str("default", "en").trim().toLowerCase(Locale.ROOT);
        if (!LANGUAGE.matcher(lang).matches()) {
            warn.accept("language.default: '" + lang + "' is not a language code like en or de - using en");
            lang = "en";
        }

        // `str` turns a non-string value into its text; e.g. a bare number 5 becomes "5".
        ThemeColors colors = new ThemeColors(
                theme.str("primary", "#ffd94d:#ff8f3f"),
                theme.str("highlight", "#ffd94d"),
                theme.str("ok", "#55e07a"),
                theme.str("error", "#ff5555"),
                theme.str("muted", "dark_gray"));

        // Normalize, skip invalid aliases and the main command itself, drop duplicates
        List<String> aliases = new ArrayList<>();
        // The default ["drinks"] applies only when the key is absent. ["Prost", "Drinks",
        // "drinks", "a b"] yields [drinks]: "prost" and "a b" are warned about, and the second
        // "drinks" is dropped silently.
        for (Object o : commands.list("aliases", List.of("drinks"))) {
            String a = String.valueOf(o).trim().toLowerCase(Locale.ROOT);
            if (!ALIAS.matcher(a).matches() || a.equals(MAIN_COMMAND)) {
                warn.accept("commands.aliases: '" + o + "' skipped (letters, digits, _ and - only; not '" + MAIN_COMMAND + "')");
                continue;
            }
            if (!aliases.contains(a)) {
                aliases.add(a);
            }
        }

        // Names are kept exactly as written, with no trimming or case change, so `gameWorld`
        // matches them exactly.
        Set<String> worlds = new LinkedHashSet<>();
        for (Object o : r.list("worlds", List.of())) {
            worlds.add(String.valueOf(o));
        }

        List<AreaBox> areas = new ArrayList<>();
        // Each entry that `AreaBox.parse` rejects with null gets its own warning and is left out.
        for (Object o : r.list("excluded-areas", List.of())) {
            AreaBox b = AreaBox.parse(o);
            if (b == null) {
                warn.accept("excluded-areas: " + o + " skipped (needs world, min: [x, y, z], max: [x, y, z])");
                continue;
            }
            areas.add(b);
        }

        // Type matching ignores case and surrounding spaces, so " MySQL " selects mysql.
        String type = storage.str("type", "sqlite").trim().toLowerCase(Locale.ROOT);
        if (!type.equals("sqlite") && !type.equals("mysql")) {
            warn.accept("storage.type: '" + type + "' is not sqlite or mysql - using sqlite");
            type = "sqlite";
        }
        // The prefix is neither trimmed nor lowercased. A bare number such as 123 becomes "123",
        // which fails the pattern because it starts with a digit.
        String prefix = storage.str("table-prefix", "prost_");
        if (!TABLE_PREFIX.matcher(prefix).matches()) {
            warn.accept("storage.table-prefix: '" + prefix + "' skipped (letters, digits and _, up to 16) - using prost_");
            prefix = "prost_";
        }
        // `num` may already have read a quoted number. The range check then catches values like 0
        // or 70000 and substitutes 3306.
        int port = mysql.num("port", DEFAULT_PORT);
        if (port < 1 || port > MAX_PORT) {
            warn.accept("storage.mysql.port: " + port + " is not a port - using " + DEFAULT_PORT);
            port = DEFAULT_PORT;
        }
        // Host, database, user, password and parameters are taken as given, with no checks.
        Storage st = new Storage(type, mysql.str("host", "localhost"), port,
                mysql.str("database", "prost"),
                mysql.str("user", "prost"), mysql.str("password", ""),
                prefix, mysql.str("parameters", "useSSL=false"));

        // The lists and sets are copied with `copyOf`, so the record's collections cannot be
        // modified. A negative AFK minutes value becomes 0 without a warning.
        return new PluginConfig(
                lang,
                language.bool("per-player", true),
                colors,
                List.copyOf(aliases),
                Set.copyOf(worlds),
                List.copyOf(areas),
                DimensionMode.of(dims.get("nether"), warn, "dimensions.nether"),
                DimensionMode.of(dims.get("end"), warn, "dimensions.end"),
                Math.max(0, afk.num("minutes", 5)),
                afk.bool("use-essentials", true),
                papi.bool("parse-messages", true),
                notices.bool("first-round", true),
                st,
                r.bool("metrics", true),
                r.bool("update-checker", true));
    }

    /** Whether the world is a game world - an empty list means every world. */
    public boolean gameWorld(String world) {
        // The lookup is exact and case-sensitive.
        return worlds.isEmpty() || worlds.contains(world);
    }

    /**
     * One level of the yaml map with typed accessors; broken values are reported with their full key path.
     */
    private record Section(Map<?, ?> values, String path, Consumer<String> warn) {

        /** Optional sign and up to nine digits, so the value fits an int. */
        private static final Pattern INTEGER = Pattern.compile("[+-]?\\d{1,9}");

        /**
         * Returns the raw value for callers that do their own checks, such as `DimensionMode.of`.
         */
        Object get(String key) {
            return values.get(key);
        }

        /**
         * A missing or non-map section becomes an empty Section with the extended path. Reads
         * beneath it fall back quietly, and the non-map value itself is not reported.
         */
        Section sub(String key) {
            return new Section(values.get(key) instanceof Map<?, ?> m ? m : Map.of(), name(key), warn);
        }

        /**
         * Any non-null value is turned into text, including a list or map.
         */
        String str(String key, String fallback) {
            Object v = values.get(key);
            return v == null ? fallback : String.valueOf(v);
        }

        /**
         * A Number is truncated by `intValue`, so 2.9 gives 2. Quoted text like "+42" is accepted
         * with a warning. The nine-digit cap means `parseInt` cannot overflow, so "1234567890"
         * falls back.
         */
        int num(String key, int fallback) {
            Object v = values.get(key);
            if (v == null) {
                return fallback;
            }
            if (v instanceof Number n) {
                return n.intValue();
            }
            if (v instanceof String s && INTEGER.matcher(s.trim()).matches()) {
                int n = Integer.parseInt(s.trim());
                warn.accept(name(key) + ": '" + v + "' is text, not a number - read as " + n + " (write it without quotes)");
                return n;
            }
            warn.accept(name(key) + ": '" + v + "' is not a number - using " + fallback);
            return fallback;
        }

        /**
         * Quoted "TRUE" or " false " is accepted with a warning. Any other text, such as "yes",
         * keeps the fallback and warns.
         */
        boolean bool(String key, boolean fallback) {
            Object v = values.get(key);
            if (v == null) {
                return fallback;
            }
            if (v instanceof Boolean b) {
                return b;
            }
            if (v instanceof String s && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false"))) {
                boolean b = Boolean.parseBoolean(s.trim());
                warn.accept(name(key) + ": '" + v + "' is text, not true or false - read as " + b + " (write it without quotes)");
                return b;
            }
            warn.accept(name(key) + ": '" + v + "' is not true or false - using " + fallback);
            return fallback;
        }

        /** A missing key keeps the fallback, an explicit null is an empty list, a single value becomes a one-element list. */
        List<?> list(String key, List<?> fallback) {
            // `containsKey` separates an absent key, which keeps the fallback, from an explicit
            // null, which gives an empty list.
            if (!values.containsKey(key)) {
                return fallback;
            }
            Object v = values.get(key);
            if (v == null) {
                return List.of();
            }
            if (v instanceof List<?> l) {
                return l;
            }
            if (v instanceof Map) {
                warn.accept(name(key) + ": a section where a list belongs - using " + fallback);
                return fallback;
            }
            warn.accept(name(key) + ": '" + v + "' is one value, not a list - read as [" + v + "]");
            return List.of(v);
        }

        /**
         * At the root the path is empty, so top-level keys get no leading dot.
         */
        private String name(String key) {
            return path.isEmpty() ? key : path + "." + key;
        }
    }
}
