// Stand-in for Paper's org.bukkit.Sound (the real API is not served here).
package org.bukkit;

import net.kyori.adventure.key.Key;

/** Sounds a player can hear, an interface with constants as in Paper 1.21.4. */
public interface Sound extends net.kyori.adventure.sound.Sound.Type {
    Sound BLOCK_CHEST_OPEN = of("block.chest.open"), UI_BUTTON_CLICK = of("ui.button.click"),
            ENTITY_PLAYER_LEVELUP = of("entity.player.levelup"), BLOCK_NOTE_BLOCK_BASS = of("block.note_block.bass"),
            BLOCK_NOTE_BLOCK_BELL = of("block.note_block.bell"), BLOCK_NOTE_BLOCK_HAT = of("block.note_block.hat"),
            BLOCK_NOTE_BLOCK_PLING = of("block.note_block.pling");

    private static Sound of(String key) {
        Key k = Key.key(key);
        return () -> k;
    }
}
