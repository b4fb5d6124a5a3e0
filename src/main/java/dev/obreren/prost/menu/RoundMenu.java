/*
 * Shows one round in a 54-slot chest: member heads, the running challenge or the time to the next
 * draw, the rule list, the viewer's own controls and the host-only controls. Each button runs a
 * prost subcommand as the viewer through command(), which redraws while the viewer still belongs
 * to this same round and closes the chest otherwise. Removing a member and ending the round first
 * go through a ChoiceMenu whose cancel option opens a fresh RoundMenu; back leads to MainMenu.
 */
package dev.obreren.prost.menu;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.game.ChallengeRun;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Pace;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.ui.Fmt;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Übersicht der Runde: Mitglieder, laufende Herausforderung, Regeln und
 * Knöpfe für die Rundenbefehle; die Host-Knöpfe sieht nur der Gastgeber.
 */
public final class RoundMenu extends Menu {

    /**
     * Seven slots in the second row plus the first of the third, so at most eight heads appear;
     * further members are not drawn.
     */
    private static final int[] MEMBER_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19};

    private final Round round;

    public RoundMenu(ProstPlugin plugin, Player viewer, Round round) {
        super(plugin, viewer);
        this.round = round;
    }

    /**
     * Six rows: Menu puts back at slot 45 and close at 53, clear of the buttons drawn here.
     */
    @Override protected int size() { return 54; }

    @Override protected String title() {
        return text("menu.round.title", V.of("code", round.code));
    }

    @Override protected Menu back() { return new MainMenu(plugin, viewer); }

    @Override
    protected void draw() {
        // Host status decides both the remove handlers on heads and the button row from slot 38.
        boolean host = round.host.equals(viewer.getUniqueId());

        int i = 0;
        for (Member m : round.members.values()) {
            if (i >= MEMBER_SLOTS.length) break;
            List<String> lore = new ArrayList<>();
            lore.add(m.water
                    ? text("menu.round.drunk_water", V.of("drunk", m.tally.drunk),
                            V.of("water", m.tally.water))
                    : text("menu.round.drunk", V.of("drunk", m.tally.drunk)));
            lore.add(text("menu.round.limit_joker",
                    V.of("limit", m.limit), V.of("jokers", m.jokers)));
            lore.add(state(m));
            // The host cannot remove themself, so their own head gets neither the hint nor a click
            // handler.
            if (host && !m.id.equals(viewer.getUniqueId())) {
                lore.add(text("menu.round.click_remove"));
            }
            set(MEMBER_SLOTS[i++], Items.head(m.id,
                    (m.id.equals(round.host) ? "<gold>★ " : "")
                            + text("menu.round.member", V.of("name", m.name)),
                    lore),
                    host && !m.id.equals(viewer.getUniqueId()) ? e -> confirmKick(m) : null);
        }

        ChallengeRun run = plugin.director().running(round);
        // Without a running challenge the lore shows the time until nextDrawAt, clamped at 0 when
        // the draw is overdue.
        List<String> now = run == null
                ? List.of(text("menu.round.next_in",
                        V.of("time", Fmt.clock(Math.max(0, round.nextDrawAt - System.currentTimeMillis())))))
                : List.of(text("menu.round.run_text", V.of("text", run.def.text(lang))),
                        text("menu.round.run_info",
                                V.mm("kind", text("kind." + run.kind.key)),
                                V.of("time", run.clock()),
                                V.mm("sips", Msg.sips(viewer.getUniqueId(), run.def.sips()))));
        set(28, Items.item(Material.MAP,
                run == null ? text("menu.round.no_challenge")
                        : text("menu.round.challenge_name", V.of("name", run.def.name(lang))),
                now), null);

        List<String> rules = new ArrayList<>();
        for (Rule r : round.rules) rules.add(text("menu.round.rule_entry", V.of("text", r.text(lang))));
        // An empty rule list still gets one line so the book's lore is not blank.
        if (rules.isEmpty()) rules.add(text("menu.round.rules_none"));
        set(30, Items.item(Material.WRITABLE_BOOK, "<hl>" + text("menu.round.rules"), rules), null);

        Member me = round.member(viewer.getUniqueId());
        // Own buttons appear only for members; the comparator opens JoinMenu, whose back button
        // returns to a new RoundMenu.
        if (me != null) {
            set(32, Items.item(me.selfPaused ? Material.LIME_DYE : Material.GRAY_DYE,
                    "<hl>" + text("menu.round.pause"),
                    List.of(me.selfPaused ? text("menu.round.is_paused") : text("menu.round.is_playing"))),
                    e -> command("prost pause"));
            // Limit und Wasser werden im eigenen Menü eingestellt.
            set(33, Items.item(Material.COMPARATOR, "<hl>" + text("menu.round.limit_water"),
                    lines("menu.round.limit_lore", V.of("limit", me.limit))),
                    e -> new JoinMenu(plugin, viewer, round).open());
            set(34, Items.item(Material.RED_DYE, "<err>" + text("menu.round.leave"), List.of()),
                    e -> command("prost leave"));
        }

        // The pace button offers the next value by ordinal and wraps, e.g. with three paces
        // ordinal 2 leads to ordinal 0.
        if (host) {
            set(38, Items.item(Material.CLOCK, "<hl>" + text("menu.round.next_now"), List.of()),
                    e -> command("prost next"));
            set(39, Items.item(round.paused ? Material.LIME_DYE : Material.GRAY_DYE,
                    "<hl>" + text("menu.round.pause_round"),
                    List.of(round.paused ? text("menu.round.is_paused") : text("menu.round.is_running"))),
                    e -> command("prost pause round"));
            // Klick schaltet zur nächsten Geschwindigkeit weiter.
            Pace nextPace = Pace.values()[(round.pace.ordinal() + 1) % Pace.values().length];
            set(40, Items.item(Material.REPEATER,
                    "<hl>" + text("menu.round.pace", V.mm("pace", text("pace." + round.pace.key))),
                    lines("menu.round.pace_lore", V.mm("pace", text("pace." + nextPace.key)))),
                    e -> command("prost pace " + nextPace.key));
            set(41, Items.item(Material.TNT, "<err>" + text("menu.round.end"), List.of()),
                    e -> confirmEnd());
        }
    }

    private String state(Member m) {
        // Checks run in priority order: away beats afk, which beats paused (own or whole round),
        // then wrong mode; only a member with none of these counts as active.
        if (m.away) return text("menu.round.state_away");
        if (m.afk) return text("menu.round.state_afk");
        if (m.selfPaused || round.paused) return text("menu.round.state_paused");
        if (m.wrongMode) return text("menu.round.state_wrong_mode");
        return text("menu.round.state_active");
    }

    /** Befehl ausführen; bleibt der Spieler in dieser Runde, neu zeichnen, sonst schließen. */
    private void command(String line) {
        viewer.performCommand(line);
        // Reference comparison: after leave, end or a kick the viewer's round is another object or
        // null, so the chest closes instead of redrawing a round the viewer is no longer in.
        if (plugin.rounds().of(viewer.getUniqueId()) == round) render();
        else viewer.closeInventory();
    }

    /** Rauswurf erst nach Bestätigung. */
    private void confirmKick(Member target) {
        // ChoiceMenu closes the chest before running the option, so after confirming the viewer is
        // left with no chest; only cancel reopens the overview. The kick passes the member's
        // stored name.
        new ChoiceMenu(plugin, viewer, "menu.choice.remove", List.of(
                new ChoiceMenu.Option(Items.item(Material.LIME_WOOL,
                        "<ok>" + text("menu.round.yes_remove"), List.of()),
                        () -> viewer.performCommand("prost kick " + target.name)),
                new ChoiceMenu.Option(Items.item(Material.RED_WOOL,
                        "<err>" + text("menu.round.cancel"), List.of()),
                        () -> new RoundMenu(plugin, viewer, round).open())
        )).open();
    }

    private void confirmEnd() {
        new ChoiceMenu(plugin, viewer, "menu.choice.end", List.of(
                new ChoiceMenu.Option(Items.item(Material.LIME_WOOL,
                        "<ok>" + text("menu.round.yes_end"), List.of()),
                        () -> viewer.performCommand("prost end")),
                new ChoiceMenu.Option(Items.item(Material.RED_WOOL,
                        "<err>" + text("menu.round.cancel"), List.of()),
                        () -> new RoundMenu(plugin, viewer, round).open())
        )).open();
    }
}
