package dev.obreren.prost.i18n;

import dev.obreren.prost.config.PluginConfig;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.format.NamedTextColor;

/**
 * The bound, validated theme palette: five colour tokens that expand into
 * MiniMessage tags wherever the language files use {@code <primary>} etc.
 *
 * <p>An invalid value is replaced by its default, and each replacement is
 * reported to the caller. A {@code #hex:#hex} primary becomes a MiniMessage
 * {@code <gradient:...>} opened at {@code <primary>} and closed at
 * {@code </primary>}; named colours are lowercased.
 */
public final class Theme {

    /** {@code #rrggbb}. */
    private static final Pattern HEX = Pattern.compile("#[0-9a-fA-F]{6}");

    /** {@code #rrggbb:#rrggbb}. */
    private static final Pattern GRADIENT = Pattern.compile("#[0-9a-fA-F]{6}:#[0-9a-fA-F]{6}");

    /** A token is live only when preceded by an even number of backslashes;
     *  group 1 captures that run so it can be kept. */
    private static final String NOT_ESCAPED = "(?<!\\\\)((?:\\\\\\\\)*)";

    /** The theme tokens, each matched only when not escaped. */
    private static final Pattern OPEN_PRIMARY = tag("<primary>");
    private static final Pattern CLOSE_PRIMARY = tag("</primary>");
    private static final Pattern HL = tag("<hl>");
    private static final Pattern OK = tag("<ok>");
    private static final Pattern ERR = tag("<err>");
    private static final Pattern MUTED = tag("<muted>");
    /** The default palette from {@link PluginConfig#DEFAULTS}. */
    public static final Theme DEFAULT = of(PluginConfig.DEFAULTS.theme(), w -> {});

    private final String primary;
    private final String hl;
    private final String ok;
    private final String err;
    private final String muted;

    private Theme(String primary, String hl, String ok, String err, String muted) {
        this.primary = primary;
        this.hl = hl;
        this.ok = ok;
        this.err = err;
        this.muted = muted;
    }

    /**
     * Binds a palette, replacing invalid values with the default palette's
     * value — per token, so one typo keeps the rest of a custom palette.
     *
     * @param colors the raw palette
     * @param warn   receives one line per replaced value
     */
    public static Theme of(PluginConfig.ThemeColors colors, Consumer<String> warn) {
        PluginConfig.ThemeColors d = PluginConfig.DEFAULTS.theme();
        // of also builds DEFAULT during class initialisation; HEX and GRADIENT are declared above
        // DEFAULT, so they are already set. Example: "#ff0000:#00ff00" ->
        // "<gradient:#ff0000:#00ff00>". The fallback primary is used without a check.
        String p = colors.primary().trim();
        String gradient = GRADIENT.matcher(p).matches() ? p
                : fallback(warn, "primary", colors.primary(), d.primary());
        return new Theme(
                "<gradient:" + gradient + ">",
                color(colors.highlight(), d.highlight(), "highlight", warn),
                color(colors.ok(), d.ok(), "ok", warn),
                color(colors.error(), d.error(), "error", warn),
                color(colors.muted(), d.muted(), "muted", warn));
    }

    /** One colour token as {@code <#rrggbb>} or a named colour as
     *  {@code <name>}; anything else gets the default. `grey` is accepted and
     *  written as `gray`. */
    private static String color(String value, String fallback, String key, Consumer<String> warn) {
        // Lowercasing admits "GOLD" and "#FFAA00". The grey replacement applies inside any name,
        // e.g. dark_grey -> dark_gray.
        String v = value.trim().toLowerCase(Locale.ROOT).replace("grey", "gray");
        // NAMES.value returns null for an unknown name.
        if (HEX.matcher(v).matches() || NamedTextColor.NAMES.value(v) != null) {
            return "<" + v + ">";
        }
        // The warning shows the raw value; the default is inserted without a check.
        return "<" + fallback(warn, key, value, fallback) + ">";
    }

    /** Reports a replaced value; returns the fallback for inline use. */
    private static String fallback(Consumer<String> warn, String key, String value, String fallback) {
        warn.accept("theme." + key + ": '" + value
                + "' is not a colour (#rrggbb or a name like gold) - using " + fallback);
        return fallback;
    }

    /** The unescaped-token matcher for one theme tag. */
    private static Pattern tag(String tag) {
        // quote makes < and / literal in the pattern.
        return Pattern.compile(NOT_ESCAPED + Pattern.quote(tag));
    }

    /** Replaces one token, keeping its even escape-backslash prefix (group 1). */
    private static String replace(Pattern tag, String in, String with) {
        // quoteReplacement keeps $ and \ in the colour from being read as group references. "$1"
        // puts back the even backslash run, e.g. \\<hl> keeps \\ before the colour, while \<hl> is
        // not matched.
        return tag.matcher(in)
                .replaceAll("$1" + Matcher.quoteReplacement(with));
    }

    /** Expands the theme tokens in a translated MiniMessage template. */
    public String apply(String mini) {
        // Order among the tokens does not matter: no replacement text contains another token.
        String s = replace(OPEN_PRIMARY, mini, primary);
        s = replace(CLOSE_PRIMARY, s, "</gradient>");
        s = replace(HL, s, hl);
        s = replace(OK, s, ok);
        s = replace(ERR, s, err);
        return replace(MUTED, s, muted);
    }
}
