package dev.obreren.prost.i18n;

import dev.obreren.prost.game.Round;
import dev.obreren.prost.ui.Sounds;

import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The message facade: resolves keys through the language chain, renders the
 * result as MiniMessage with theme tags and fills {@code <name>} placeholders.
 *
 * <p>Values filled with {@link V#of} are escaped; {@link V#mm} inserts
 * MiniMessage as-is. Missing keys fall back along {@link Lang}'s chain.
 */
public final class Msg {

    private static final MiniMessage MM = MiniMessage.miniMessage();

    /**
     * Starts as empty tables, so calls before bind render bare keys. Each field is volatile so a
     * reload's bind is seen by other threads.
     */
    private static volatile Lang lang = Lang.empty();
    private static volatile LanguageResolver resolver;
    private static volatile Theme theme = Theme.DEFAULT;
    private static volatile BiFunction<Player, String, String> placeholders = (p, s) -> s;

    private Msg() {}

    /** Swaps in the loaded texts, resolver, theme and the placeholder
     *  expansion; safe to call again on reload. */
    public static void bind(Lang l, LanguageResolver r, Theme t,
            BiFunction<Player, String, String> papi) {
        lang = l;
        resolver = r;
        theme = t;
        placeholders = papi;
    }

    /** The language this viewer currently resolves to; the default language
     *  until a resolver is bound. */
    public static String lang(UUID viewer) {
        // Read once into a local so the null check and the call use the same resolver.
        LanguageResolver r = resolver;
        return r == null ? lang.defaultLanguage() : r.of(viewer);
    }

    /**
     * A translated line by key, in the viewer's language. The placeholder
     * expansion runs on the template before the variables are filled, and
     * only for online viewers.
     */
    public static String str(UUID viewer, String key, V... vars) {
        Player p = Bukkit.getPlayer(viewer);
        // Placeholders run on the template before filling, so values inserted through V are never
        // expanded as placeholders.
        return render(lang(viewer), s -> p == null ? s : placeholders.apply(p, s), key, vars);
    }

    /** A translated chat-line key as lines, each line with its own placeholder
     *  pass before filling. */
    public static List<String> lines(UUID viewer, String key, V... vars) {
        Player p = Bukkit.getPlayer(viewer);
        // The theme runs before filling, so theme tokens inside filled values, even V.mm ones, are
        // never expanded.
        return lang.lines(lang(viewer), key).stream()
                .map(line -> V.fill(theme.apply(p == null ? line : placeholders.apply(p, line)), vars))
                .toList();
    }

    /** The pipeline behind {@link #str} — template, placeholder pass, theme,
     *  filling — without touching {@code Bukkit}. */
    public static String render(String code, UnaryOperator<String> papi,
            String key, V... vars) {
        return V.fill(theme.apply(papi.apply(lang.template(code, key))), vars);
    }

    /** The sip count text: {@code sips.one} for one, {@code sips.other}
     *  for every other number. */
    public static String sips(UUID viewer, int n) {
        // Only exactly 1 is singular; 0 and negative numbers use sips.other.
        return str(viewer, n == 1 ? "sips.one" : "sips.other", V.of("n", n));
    }

    /** MiniMessage string with theme tags to Component. */
    public static Component mm(String miniMessage) {
        return MM.deserialize(theme.apply(miniMessage));
    }

    /** Sends a translated line by key plus placeholders (as {@code <n>});
     *  "prefix" starts every chat line. */
    public static void tell(Player p, String key, V... vars) {
        send(p, str(p.getUniqueId(), key, vars));
    }

    /** Prefix plus an already resolved line. */
    public static void send(Player p, String line) {
        // The prefix and the line are parsed as one MiniMessage string, so a tag left open in the
        // prefix carries on into the line.
        p.sendMessage(mm(str(p.getUniqueId(), "prefix") + line));
    }

    /** Translated line in the error colour plus the error sound. */
    public static void error(Player p, String key, V... vars) {
        // <err> is added before mm's theme pass, which expands it into the error colour.
        send(p, "<err>" + str(p.getUniqueId(), key, vars));
        Sounds.error(p);
    }

    /** Every online member of a round receives the line, each in their own
     *  language. */
    public static void round(Round r, String key, V... vars) {
        roundEach(r, id -> str(id, key, vars));
    }

    /** Per-viewer lines for every online member of a round; offline members
     *  are skipped before their line is built. */
    public static void roundEach(Round r, Function<UUID, String> line) {
        // Offline members are skipped before line.apply, so no text is built for them.
        for (UUID id : r.members.keySet()) {
            Player p = Bukkit.getPlayer(id);
            if (p != null) {
                send(p, line.apply(id));
            }
        }
    }

    /** Escapes MiniMessage tags in text — {@link V#escape} under a short name. */
    public static String esc(String text) {
        return V.escape(text);
    }
}
