/*
 * Builds the start chest from the viewer's current state. Slot 11 either opens the viewer's own
 * round or leads to a pace choice for a new one, slot 13 lists every round and leads to a join
 * choice, and slot 15 loads the stats. Both choices go through ChoiceMenu and end in a prost
 * subcommand run as the viewer, so the command's own checks decide what happens.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Pace;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Hauptmenü: eigene Runde öffnen oder neu starten, offenen Runden beitreten
 * und die eigene Statistik ansehen.
 */
public final class MainMenu extends Menu {

    public MainMenu(ProstPlugin plugin, Player viewer) {
        super(plugin, viewer);
    }

    @Override protected int size() { return 27; }

    @Override protected String title() { return text("menu.main.title"); }

    @Override
    protected void draw() {
        // A non-null round means the viewer already belongs to one, so the button opens it instead
        // of offering a start.
        Round mine = plugin.rounds().of(viewer.getUniqueId());
        if (mine != null) {
            set(11, Items.item(Material.CLOCK,
                    text("menu.main.mine", V.of("code", mine.code)),
                    lines("menu.main.mine_lore", V.of("count", mine.members.size()))),
                    e -> new RoundMenu(plugin, viewer, mine).open());
        } else {
            set(11, Items.item(Material.LIME_DYE,
                    "<ok>" + text("menu.main.open"),
                    lines("menu.main.open_lore")), e -> paces());
        }

        List<String> open = new ArrayList<>();
        for (Round r : plugin.rounds().all()) {
            Member host = r.member(r.host);
            open.add(text("menu.main.open_entry",
                    V.of("code", r.code), V.of("host", host == null ? "?" : host.name),
                    V.of("count", r.members.size()), V.of("max", plugin.cfg().maxPlayers())));
        }
        // With no rounds the lore shows the none lines, yet the head stays clickable and rounds()
        // reports the error in chat.
        if (open.isEmpty()) open.addAll(lines("menu.main.none"));
        set(13, Items.item(Material.PLAYER_HEAD, "<hl>" + text("menu.main.join"), open), e -> rounds());

        set(15, Items.item(Material.BOOK, "<hl>" + text("menu.main.stats"), List.of()),
                e -> StatsMenu.load(plugin, viewer, viewer.getUniqueId(), viewer.getName()));
    }

    /** Geschwindigkeit für eine neue Runde wählen; das Zeitfenster wird in Minuten angezeigt. */
    private void paces() {
        List<ChoiceMenu.Option> list = new ArrayList<>();
        for (Pace p : Pace.values()) {
            // The window is in seconds and integer-divided into minutes, e.g. {300, 900} shows 5
            // to 15, and 90 would show 1.
            int[] w = plugin.cfg().pace().get(p);
            list.add(new ChoiceMenu.Option(Items.item(Material.CLOCK, "<hl>" + text("pace." + p.key),
                    lines("menu.main.pace_lore", V.of("from", w[0] / 60), V.of("to", w[1] / 60))),
                    () -> viewer.performCommand("prost start " + p.key)));
        }
        new ChoiceMenu(plugin, viewer, "menu.choice.pace", list).open();
    }

    private void rounds() {
        List<ChoiceMenu.Option> list = new ArrayList<>();
        for (Round r : plugin.rounds().all()) {
            // A host no longer found among the members is shown as ?.
            Member host = r.member(r.host);
            // Kopf des Gastgebers als Symbol der Runde
            list.add(new ChoiceMenu.Option(Items.head(r.host, "<hl>" + r.code, List.of(
                    text("menu.main.round_host", V.of("host", host == null ? "?" : host.name)),
                    text("menu.main.round_info", V.of("count", r.members.size()),
                            V.of("max", plugin.cfg().maxPlayers()),
                            V.mm("pace", text("pace." + r.pace.key))))),
                    () -> viewer.performCommand("prost join " + r.code)));
        }
        // Rather than opening an empty choice chest, the viewer gets an error message and this
        // menu stays open.
        if (list.isEmpty()) {
            Msg.error(viewer, "menu.main.none_error");
            return;
        }
        new ChoiceMenu(plugin, viewer, "menu.choice.join", list).open();
    }
}
