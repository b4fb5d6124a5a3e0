package dev.obreren.prost.hook;

import java.util.function.BiFunction;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/** PlaceholderAPI's placeholders inside Prost's own texts. */
public final class PapiText {

    private PapiText() {
    }

    public static BiFunction<Player, String, String> resolver() {
        // Kept in its own class, so PlaceholderAPI's classes load only when it is installed.
        return PlaceholderAPI::setPlaceholders;
    }
}
