package dev.obreren.prost.i18n;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A placeholder variable for MiniMessage templates: the name fills a
 * {@code <name>} tag, the value is what fills it. Other placeholder styles
 * ({@code {player}}, {@code &a}, {@code %player%}) are not filled here.
 *
 * <p>{@link #of} escapes its value before filling; {@link #mm} keeps its tags.
 */
public record V(String name, String value) {

    /** An unescaped {@code <name>} tag; group 1 is the even backslash run
     *  before it, group 2 the name. */
    private static final Pattern TAG = Pattern.compile("(?<!\\\\)((?:\\\\\\\\)*)<([a-z][a-z0-9_]*)>");

    /** A MiniMessage value inserted as-is, with its tags; only for trusted text. */
    public static V mm(String name, String miniMessage) {
        return new V(name, miniMessage);
    }

    /** A value shown as plain text: its tags are escaped with {@link #escape}. */
    public static V of(String name, Object value) {
        // A null value becomes the text "null".
        return new V(name, escape(String.valueOf(value)));
    }

    /**
     * Replaces every unescaped {@code <name>} tag that has a variable with its
     * value, keeping the backslash run before it. Tags without a variable stay.
     */
    public static String fill(String template, V... vars) {
        // With no vars the template comes back untouched, without a regex pass.
        if (vars.length == 0) {
            return template;
        }
        Map<String, String> byName = new HashMap<>();
        for (V v : vars) {
            // With a repeated name, the last variable wins.
            byName.put(v.name, v.value);
        }
        Matcher m = TAG.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // Only names starting with a lowercase letter match, so <Name> or <n-1> stay as
            // written.
            String value = byName.get(m.group(2));
            // quoteReplacement is needed because values hold backslashes from escape, or a $.
            m.appendReplacement(out, Matcher.quoteReplacement(
                    value == null ? m.group() : m.group(1) + value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Escapes backslashes and {@code <} so the text renders literally. */
    public static String escape(String text) {
        // Backslashes must be doubled first, or the backslash added before < would be doubled too.
        // "a<b\c" -> "a\<b\\c".
        return text.replace("\\", "\\\\").replace("<", "\\<");
    }
}
