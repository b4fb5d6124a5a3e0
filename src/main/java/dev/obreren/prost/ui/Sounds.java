package dev.obreren.prost.ui;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/** Reusable sound cues so call sites stay readable. All client-side, played at the player. */
public final class Sounds {
    private Sounds() {}

    /**
     * Player.playSound is heard only by that player, at their own position.
     */
    public static void open(Player p)    { p.playSound(p.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.6f, 1.2f); }
    public static void click(Player p)   { p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f); }
    public static void success(Player p) { p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.4f); }
    public static void error(Player p)   { p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.7f); }
    public static void bell(Player p)    { p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 1.6f); }

    /** Win cue. */
    public static void win(Player p)     { p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.2f); }
    /** Lose cue — a low dull thud. */
    public static void fail(Player p)    { p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.5f); }
    /** Countdown tick at the given pitch. */
    public static void tick(Player p, float pitch) { p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.6f, pitch); }
    /** Short high ping. */
    public static void ding(Player p)    { p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.4f); }
}
