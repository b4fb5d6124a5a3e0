/*
 * Lets a member change their own limit and water setting in place. The four panes add -5, -1, +1
 * or +5 to the limit through the config clamp, and the dye at slot 22 toggles water; each click
 * re-renders. Changes live on the Member object and are saved when the chest closes.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Eigenes Limit und Wasser einstellen: zwei Stufen runter, zwei rauf,
 * dazu der Wasserschalter.
 */
public final class JoinMenu extends Menu {

    private final Round round;

    public JoinMenu(ProstPlugin plugin, Player viewer, Round round) {
        super(plugin, viewer);
        this.round = round;
    }

    @Override protected int size() { return 27; }

    @Override protected String title() { return text("menu.join.title"); }

    @Override protected Menu back() { return new RoundMenu(plugin, viewer, round); }

    @Override
    protected void draw() {
        Member m = round.member(viewer.getUniqueId());
        // If the viewer is no longer a member, the chest shows only filler plus the back and close
        // buttons that render adds after draw.
        if (m == null) return;   // nicht (mehr) in der Runde

        int[] steps = {-5, -1, 1, 5};
        // Slots pair with steps by index: 10 and 11 lower, 15 and 16 raise, leaving 13 for the
        // display; labels read -5, -1, +1, +5.
        int[] slots = {10, 11, 15, 16};
        for (int i = 0; i < steps.length; i++) {
            int step = steps[i];
            set(slots[i], Items.item(step < 0 ? Material.RED_STAINED_GLASS_PANE
                            : Material.LIME_STAINED_GLASS_PANE,
                    (step < 0 ? "<err>" : "<ok>") + (step > 0 ? "+" : "") + step,
                    List.of()), e -> {
                // clampLimit keeps the result inside the configured range, so a -5 step at a low
                // limit cannot push it out of bounds.
                m.limit = plugin.cfg().clampLimit(m.limit + step);
                render();
            });
        }
        set(13, Items.item(Material.HONEY_BOTTLE,
                text("menu.join.limit",
                        V.mm("limit", Msg.sips(viewer.getUniqueId(), m.limit))),
                lines("menu.join.limit_lore")), null);

        List<String> waterLore = new ArrayList<>();
        waterLore.add(m.water ? text("menu.join.water_on") : text("menu.join.water_off"));
        waterLore.addAll(lines("menu.join.water_lore"));
        set(22, Items.item(m.water ? Material.LIME_DYE : Material.GRAY_DYE,
                "<hl>" + text("menu.join.water"), waterLore), e -> {
            m.water = !m.water;
            render();
        });
    }

    /** Beim Schließen die Runden speichern. */
    @Override
    protected void closed() {
        plugin.rounds().save();
    }
}
