/*
 * Lets the viewer split a handout's sips among round members in a 27-slot chest. Each head in the
 * middle row shows the sips given so far against that member's cap from handout.room. Clicks
 * change handout.assigned directly and redraw the whole chest. The lime wool at slot 22 closes the
 * chest and passes the handout to Rewards.finishHandout.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.reward.Rewards;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Verteilt Schlucke auf die Mitspieler: Linksklick auf einen Kopf gibt einen
 * mehr, Rechtsklick nimmt einen zurück. Bestätigen schließt die Verteilung ab.
 */
public final class HandoutMenu extends Menu {

    private final Rewards rewards;
    private final Rewards.Handout handout;

    public HandoutMenu(ProstPlugin plugin, Player viewer, Rewards rewards,
                       Rewards.Handout handout) {
        super(plugin, viewer);
        this.rewards = rewards;
        this.handout = handout;
    }

    /** Zeigt dieses Menü genau dieses Handout? (Identitäts-Vergleich) */
    public boolean shows(Rewards.Handout h) { return handout == h; }

    @Override protected int size() { return 27; }

    @Override protected String title() { return text("menu.handout.title"); }

    @Override
    protected void draw() {
        // Heads fill slots 9 to 17 in map order; a member missing from the round is skipped
        // without using a slot.
        int slot = 9;
        for (var e : handout.room.entrySet()) {
            if (slot > 17) break;   // nur die mittlere Reihe
            UUID id = e.getKey();
            Member m = handout.round.member(id);
            if (m == null) continue;
            // given is read at draw time, but every click re-renders, so each new handler sees the
            // current count.
            int given = handout.assigned.getOrDefault(id, 0);
            set(slot++, Items.head(id,
                    text("menu.handout.member", V.of("name", m.name)),
                    lines("menu.handout.member_lore",
                            V.of("given", given), V.of("max", e.getValue()))), click -> {
                // A left click adds a sip only while sips remain overall and this member is below
                // the cap, e.g. given 2 of max 2 does nothing.
                if (click.isLeftClick() && handout.remaining() > 0
                        && given < e.getValue()) {
                    handout.assigned.merge(id, 1, Integer::sum);
                } else if (click.isRightClick() && given > 0) {
                    handout.assigned.merge(id, -1, Integer::sum);
                }
                render();   // Köpfe und Restanzeige neu zeichnen
            });
        }
        set(22, Items.item(Material.LIME_WOOL, "<ok>" + text("menu.handout.confirm"),
                lines("menu.handout.confirm_lore", V.of("left", handout.remaining()))),
                click -> {
                    viewer.closeInventory();
                    rewards.finishHandout(handout);
                });
    }
}
