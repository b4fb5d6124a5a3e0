/*
 * Sends short-lived on-screen feedback to one player: titles and action-bar text built from
 * strings converted by Msg.mm, plus a boss bar colour picked per Kind. The two timing presets
 * differ only in hold time.
 */
package dev.obreren.prost.ui;

import dev.obreren.prost.game.Kind;
import dev.obreren.prost.i18n.Msg;

import java.time.Duration;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;

/** Transient HUD: boss bar colour per mode, action bar, and big timed titles. */
public final class Hud {
    /**
     * Fades in over 250 ms, holds for 3000 ms and fades out over 500 ms, so a title lasts about
     * 3.75 s.
     */
    private static final Title.Times TIMES  = Title.Times.times(Duration.ofMillis(250), Duration.ofMillis(3000), Duration.ofMillis(500));
    /**
     * Uses the same fades with a 5000 ms hold, about 5.75 s overall.
     */
    private static final Title.Times ANNOUNCE = Title.Times.times(Duration.ofMillis(250), Duration.ofMillis(5000), Duration.ofMillis(500));

    private Hud() {}

    public static BossBar.Color color(Kind kind) {
        // With no default branch, adding a Kind constant stops compilation until it gets a colour
        // here.
        return switch (kind) {
            case SOLO              -> BossBar.Color.YELLOW;
            case TEAM              -> BossBar.Color.GREEN;
            case RACE              -> BossBar.Color.RED;
            case EACH              -> BossBar.Color.BLUE;
            case VOTE              -> BossBar.Color.PURPLE;
            case DUEL, REACTION    -> BossBar.Color.RED;
            case LUCK              -> BossBar.Color.GREEN;
        };
    }

    /** Big centered title for a player. */
    public static void title(Player p, String titleMini, String subMini) {
        p.showTitle(Title.title(Msg.mm(titleMini), Msg.mm(subMini), TIMES));
    }

    /** Big centered announcement, held longer so it reads as an event. */
    public static void announce(Player p, String titleMini, String subMini) {
        p.showTitle(Title.title(Msg.mm(titleMini), Msg.mm(subMini), ANNOUNCE));
    }

    public static void actionBar(Player p, String mini) {
        p.sendActionBar(Msg.mm(mini));
    }
}
