package dev.obreren.prost.i18n;

import dev.obreren.prost.hook.Hooks;
import dev.obreren.prost.storage.PlayerPrefs;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Which language a player sees, per message — never for the whole server.
 *
 * <p>Chain: a language plugin ({@link Hooks}), then — only when
 * {@code language.per-player} is on — the player's own setting and then the
 * Minecraft client locale, then {@link Lang}'s default.
 * A code without the matching lang file is ignored so chat never
 * silently goes empty.
 */
public final class LanguageResolver {

    private final Lang lang;
    /** Language provider, if a plugin registered one. */
    private final Hooks hooks;
    /** The player's stored language pick. */
    private final PlayerPrefs prefs;
    /** {@code language.per-player}: off ignores the stored pick and the client locale. */
    private final boolean perPlayer;

    public LanguageResolver(Lang lang, Hooks hooks, PlayerPrefs prefs, boolean perPlayer) {
        this.lang = lang;
        this.hooks = hooks;
        this.prefs = prefs;
        this.perPlayer = perPlayer;
    }

    /** Online: the full chain; offline: the stored pick or the server default. */
    public String of(UUID id) {
        Player p = Bukkit.getPlayer(id);
        return p != null ? of(p)
                // Without a client there is neither provider nor locale.
                : choose(Optional.empty(), prefs.language(id), null, perPlayer, lang.defaultLanguage(), lang::has);
    }

    /** The language plugin's answer, else — when {@code language.per-player} is
     *  on — the player's own setting, else the locale, else the server default. */
    public String of(Player p) {
        // getLanguage gives only the language part of the locale, e.g. de for de_DE. normalize
        // still runs on it.
        return choose(hooks.language(p), prefs.language(p.getUniqueId()), p.locale().getLanguage(),
                perPlayer, lang.defaultLanguage(), lang::has);
    }

    /** Provider code wins when it maps to a lang file; with per-player on, the
     *  stored pick wins over the locale. */
    static String choose(Optional<String> provider, Optional<String> stored, String client,
            boolean perPlayer, String serverDefault, Predicate<String> available) {
        // A provider code without a lang file is ignored and the chain moves on, so chat never
        // goes empty.
        var fromProvider = provider.map(LanguageResolver::normalize).filter(available);
        if (fromProvider.isPresent()) {
            return fromProvider.get();
        }
        if (perPlayer) {
            var own = stored.map(LanguageResolver::normalize).filter(available);
            if (own.isPresent()) {
                return own.get();
            }
            // client is null for offline players.
            if (client != null && available.test(normalize(client))) {
                return normalize(client);
            }
        }
        // The default is not tested against available; read already replaces a default without a
        // file by en.
        return serverDefault;
    }

    /** Lowercased language part of a code: {@code en_GB} / {@code en-US} to {@code en}. */
    public static String normalize(String code) {
        // e.g. " en-US " -> "en_us" -> "en". A blank code yields an empty string.
        String c = code.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        int region = c.indexOf('_');
        return region < 0 ? c : c.substring(0, region);
    }
}
