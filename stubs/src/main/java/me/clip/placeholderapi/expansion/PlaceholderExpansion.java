// Stand-in for PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion (the real plug-in is not served here).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.clip.placeholderapi.PlaceholderHook;

/** The placeholders {@code %identifier_params%} of one identifier, registered with PlaceholderAPI. */
public abstract class PlaceholderExpansion extends PlaceholderHook {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() { return false; }

    public boolean canRegister() { return true; }

    /** False when PlaceholderAPI is not enabled, the expansion refuses, or its identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        return papi != null && canRegister() && papi.register(this);
    }

    public final void unregister() {
        PlaceholderAPIPlugin papi = PlaceholderAPIPlugin.getInstance();
        if (papi != null) papi.unregister(this);
    }
}
