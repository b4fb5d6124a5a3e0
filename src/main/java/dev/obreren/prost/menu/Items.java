/*
 * Static builders for the chest icons: every item gets a MiniMessage name and lore with italics
 * turned off and all item flags set, and head builds on item by adding the skull owner.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.i18n.Msg;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/** Builder für die Blöcke der Oberfläche — Text in MiniMessage, Flags überall gesetzt. */
public final class Items {

    private Items() {}

    /** Block mit Namen und Lore in MiniMessage, ohne Kursivschrift. */
    public static ItemStack item(Material material, String nameMini, List<String> loreMini) {
        ItemStack it = new ItemStack(material);
        it.editMeta(meta -> {
            // The <!italic> prefix cancels the italic style the client applies to custom names and
            // lore.
            meta.displayName(Msg.mm("<!italic>" + nameMini));
            meta.lore(loreMini.stream().map(l -> Msg.mm("<!italic>" + l)).toList());
            meta.addItemFlags(ItemFlag.values());
        });
        return it;
    }

    /** Spielerkopf des angegebenen Besitzers. */
    public static ItemStack head(UUID owner, String nameMini, List<String> loreMini) {
        ItemStack it = item(Material.PLAYER_HEAD, nameMini, loreMini);
        it.editMeta(meta -> {
            // Only skull meta can take an owner; for PLAYER_HEAD this branch sets whose skin is
            // shown.
            if (meta instanceof SkullMeta skull) {
                skull.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
            }
        });
        return it;
    }

    /**
     * Menu.render blanks every slot with this before drawing; the single-space name shows nothing
     * visible.
     */
    static ItemStack filler() {
        return item(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
    }
}
