package dev.obreren.prost.hook;

import dev.obreren.prost.api.AfkProvider;

import com.earth2me.essentials.IEssentials;
import com.earth2me.essentials.User;

import java.util.Optional;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** EssentialsX decides who is AFK; the fallback answers when it cannot. */
public final class EssentialsAfk implements AfkProvider {

    private final IEssentials essentials;
    private final AfkProvider fallback;
    private final Logger log;
    /** Warned once, so a broken EssentialsX does not flood the log. */
    private boolean warned;

    private EssentialsAfk(IEssentials essentials, AfkProvider fallback, Logger log) {
        this.essentials = essentials;
        this.fallback = fallback;
        this.log = log;
    }

    /** Empty when the plugin is not EssentialsX. */
    public static Optional<AfkProvider> of(Plugin plugin, AfkProvider fallback, Logger log) {
        try {
            return plugin instanceof IEssentials e ? Optional.of(new EssentialsAfk(e, fallback, log)) : Optional.empty();
        } catch (LinkageError e) {
            // A plugin named Essentials without EssentialsX's classes.
            return Optional.empty();
        }
    }

    @Override
    public boolean isAfk(Player p) {
        try {
            User u = essentials.getUser(p);
            return u != null ? u.isAfk() : fallback.isAfk(p);
        } catch (RuntimeException | LinkageError e) {
            if (!warned) log.warning("EssentialsX could not tell who is AFK (" + e + ") - Prost's own AFK detection decides");
            warned = true;
            return fallback.isAfk(p);
        }
    }
}
