/*
 * Parses everything typed after /prost and hands each subcommand to a handler. execute maps the
 * first argument to its canonical name through Subcommands, routes reload and admin before any
 * player check, then resolves the player's current round and dispatches. Each handler checks its
 * own preconditions (in a round, host, permission) and reports through Msg keys, leaving the real
 * work to the plugin's rounds, director, rewards and menus. suggest builds tab-completions from
 * the same Subcommands, so subcommands(...) has to have been called before either execute or
 * suggest runs, since both dereference it without a null check.
 */
package dev.obreren.prost.command;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.catalogue.Catalogue;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.game.ChallengeRun;
import dev.obreren.prost.game.Kind;
import dev.obreren.prost.game.Member;
import dev.obreren.prost.game.Pace;
import dev.obreren.prost.game.Round;
import dev.obreren.prost.game.Rounds;
import dev.obreren.prost.i18n.Lang;
import dev.obreren.prost.i18n.LanguageResolver;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.menu.JoinMenu;
import dev.obreren.prost.menu.MainMenu;
import dev.obreren.prost.menu.RoundMenu;
import dev.obreren.prost.menu.StatsMenu;
import dev.obreren.prost.roulette.Roulette;
import dev.obreren.prost.tracker.GameTracker;
import dev.obreren.prost.tracker.VoteTracker;
import dev.obreren.prost.ui.Sounds;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Everything written after {@code /prost} - the one entry point Prost has. */
public final class ProstCommand implements BasicCommand {

    /**
     * canUse checks only this permission, so every subcommand, admin included, first needs it;
     * ADMIN is checked again inside admin() and when offering admin completions.
     */
    private static final String PLAY = "prost.play";
    private static final String ADMIN = "prost.admin";
    /**
     * Second-argument completions for /prost admin; admin() lowercases that argument before
     * matching, so these must stay lowercase.
     */
    private static final List<String> ADMIN_ARGS = List.of("reload", "list", "end", "force", "debug", "migrate");
    /**
     * The language argument that clears the player's own choice: language() passes null to
     * setLanguage instead of a code.
     */
    private static final String AUTO = "auto";

    /** The command texts Prost writes itself, for clickable chat messages. Not player-facing words,
     *  so not translatable, but kept in exactly one place. Arguments are appended where needed. */
    public static final String RUN_DECLINE = "/prost decline";
    public static final String RUN_REWARD = "/prost reward";
    public static final String RUN_HANDOUT = "/prost handout";
    public static final String RUN_JOKER = "/prost joker";
    public static final String RUN_PLAY = "/prost play";
    public static final String RUN_HERE = "/prost here";

    /** {@code /prost join <arg>}, typed or clicked. */
    public static String runJoin(String code) {
        // The code is appended as given; join() passes that argument to rounds().find, and
        // joinTargets offers both round codes and host names for it.
        return "/prost join " + code;
    }

    private final ProstPlugin plugin;
    /**
     * Volatile so that an instance handed over later through subcommands() is seen by the threads
     * that run execute and suggest.
     */
    private volatile Subcommands subs;

    public ProstCommand(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /** Hand over the resolved subcommand names. */
    public void subcommands(Subcommands subs) {
        this.subs = subs;
    }

    @Override
    public boolean canUse(CommandSender sender) {
        return sender.hasPermission(PLAY);
    }

    @Override
    public void execute(CommandSourceStack source, String[] args) {
        var sender = source.getSender();
        // No arguments gives an empty string, which opens the main menu; unknown words come back
        // from canonical() lowercased and unchanged, and fall through to help.
        String sub = args.length == 0 ? "" : subs.canonical(args[0]);

        // Reload and admin also work from the console, which has no player behind it.
        if (sub.equals("reload") || sub.equals("admin")) {
            admin(sender, sub, args);
            return;
        }

        // The executor wins over the sender, so a command run on behalf of a player acts for that
        // player; a console or other non-player leaves p null.
        Player p = (source.getExecutor() == null ? sender : source.getExecutor()) instanceof Player player ? player : null;
        if (p == null) {
            reply(sender, "command.players_only");
            return;
        }
        // Null when the player is in no round; each handler that needs a round checks this itself.
        Round r = plugin.rounds().of(p.getUniqueId());

        switch (sub) {
            case "" -> new MainMenu(plugin, p).open();
            case "start" -> start(p, r, args);
            case "invite" -> invite(p, r, args);
            case "join" -> join(p, r, args);
            case "decline" -> decline(p);
            case "leave" -> leave(p, r);
            case "pause" -> pause(p, r, args);
            case "status" -> status(p, r);
            case "next" -> next(p, r);
            case "pace" -> pace(p, r, args);
            case "kick" -> kick(p, r, args);
            case "end" -> end(p, r);
            case "stats" -> stats(p, args);
            case "language" -> language(p, args);
            case "joker" -> joker(p);
            case "handout" -> handout(p);
            case "reward" -> reward(p);
            case "play" -> play(p, r);
            case "here" -> here(p, r);
            default -> help(p);
        }
    }

    private void start(Player p, Round r, String[] args) {
        if (r != null) { Msg.error(p, "round.already_in", V.of("code", r.code)); return; }
        // No argument means NORMAL; an argument that Pace.of does not recognise gives null and the
        // usage message.
        Pace pace = args.length > 1 ? Pace.of(args[1]) : Pace.NORMAL;
        if (pace == null) { Msg.error(p, "command.pace_usage"); return; }
        Round nr = plugin.rounds().open(p, pace);
        Msg.tell(p, "round.opened", V.of("code", nr.code),
                V.mm("pace", Msg.str(p.getUniqueId(), "pace." + pace.key)));
        Sounds.success(p);
        new JoinMenu(plugin, p, nr).open();
    }

    private void invite(Player p, Round r, String[] args) {
        if (r == null) { notInRound(p); return; }
        if (args.length < 2) { Msg.error(p, "command.invite_usage"); return; }
        Player target = Bukkit.getPlayerExact(args[1]);
        // Bots are reported exactly like players who are not online.
        if (target == null || plugin.hooks().bot(target)) {
            Msg.error(p, "command.not_online", V.of("player", args[1]));
            return;
        }
        if (plugin.rounds().of(target.getUniqueId()) != null) {
            Msg.error(p, "command.already_playing", V.of("player", target.getName()));
            return;
        }
        // A false result is reported as an invite already pending for that player.
        if (!plugin.rounds().invite(p, target, r)) {
            Msg.error(p, "command.invite_pending", V.of("player", target.getName()));
            return;
        }
        Msg.tell(p, "command.invite_sent", V.of("player", target.getName()));
    }

    private void join(Player p, Round r, String[] args) {
        Round target;
        // With an argument the round is looked up by it; without one the pending invite's code is
        // used, and target stays null when there is neither.
        if (args.length > 1) {
            target = plugin.rounds().find(args[1]);
        } else {
            Rounds.Invite inv = plugin.rounds().invite(p.getUniqueId());
            target = inv == null ? null : plugin.rounds().byCode(inv.code());
        }
        // The outcome of rounds().join alone picks the reply; only OK opens the join menu.
        switch (plugin.rounds().join(p, target)) {
            case OK -> { Sounds.success(p); new JoinMenu(plugin, p, target).open(); }
            case ALREADY_IN_ROUND -> Msg.error(p, "round.already_in", V.of("code", r.code));
            case NO_SUCH_ROUND -> Msg.error(p, "round.no_such");
            case FULL -> Msg.error(p, "round.full");
            // Any other outcome sends nothing from here.
            default -> {}
        }
    }

    private void decline(Player p) {
        plugin.rounds().decline(p.getUniqueId());
        Msg.tell(p, "command.declined");
    }

    private void leave(Player p, Round r) {
        if (r == null) { notInRound(p); return; }
        plugin.rounds().leave(p.getUniqueId());
    }

    /** `/prost pause` pauses yourself; `/prost pause round` is the host freezing everyone at once. */
    private void pause(Player p, Round r, String[] args) {
        if (r == null) { notInRound(p); return; }
        // The second word goes through canonical() too, so a translated name for round also works;
        // that is why round sits among the hidden subcommands.
        if (args.length > 1 && subs.canonical(args[1]).equals("round")) {
            if (!host(p, r)) return;
            // Toggles, so the same command freezes and releases the round.
            r.paused = !r.paused;
            // A whole round being frozen or released is something everyone should hear.
            Msg.round(r, r.paused ? "round.paused" : "round.resumed");
        } else {
            Member m = r.member(p.getUniqueId());
            m.selfPaused = !m.selfPaused;
            Msg.tell(p, m.selfPaused ? "round.self_paused" : "round.self_back");
        }
        // Persisted after either toggle, the round one or the personal one.
        plugin.rounds().save();
    }

    /** `/prost status` is the round menu. */
    private void status(Player p, Round r) {
        if (r == null) { notInRound(p); return; }
        new RoundMenu(plugin, p, r).open();
    }

    private void next(Player p, Round r) {
        if (!host(p, r)) return;
        // A false result from the director is reported as a challenge already on its way.
        if (plugin.director().next(r)) Msg.tell(p, "round.next_coming");
        else Msg.error(p, "round.next_running");
    }

    private void pace(Player p, Round r, String[] args) {
        if (!host(p, r)) return;
        Pace pace = args.length > 1 ? Pace.of(args[1]) : null;
        if (pace == null) { Msg.error(p, "command.pace_usage"); return; }
        // The new pace is stored on the round and saved below, after every member has been told.
        r.pace = pace;
        // Everyone's wait just changed - each player reads it in their own language.
        Msg.roundEach(r, id -> Msg.str(id, "round.pace_now",
                V.mm("pace", Msg.str(id, "pace." + pace.key))));
        plugin.rounds().save();
    }

    private void kick(Player p, Round r, String[] args) {
        if (!host(p, r)) return;
        // The first member whose name matches case-insensitively is picked; a missing argument or
        // no match yields null.
        Member target = args.length < 2 ? null : r.members.values().stream()
                .filter(m -> m.name.equalsIgnoreCase(args[1])).findFirst().orElse(null);
        // The host naming themselves is refused with the same message as an unknown name.
        if (target == null || target.id.equals(p.getUniqueId())) {
            Msg.error(p, "round.no_such_player");
            return;
        }
        Player t = Bukkit.getPlayer(target.id);
        // Told before leave runs, and only when the player is online to read it.
        if (t != null) Msg.tell(t, "round.removed");
        plugin.rounds().leave(target.id);
    }

    private void end(Player p, Round r) {
        if (!host(p, r)) return;
        plugin.rounds().end(r);
    }

    private void stats(Player p, String[] args) {
        UUID id = p.getUniqueId();
        String name = p.getName();
        if (args.length > 1) {
            // Only players the server already has cached are found; nothing is looked up, so an
            // unknown name stops here.
            OfflinePlayer o = Bukkit.getOfflinePlayerIfCached(args[1]);
            if (o == null) { Msg.error(p, "command.unknown_player"); return; }
            id = o.getUniqueId();
            // Falls back to the typed name when the cached player has none.
            name = o.getName() == null ? args[1] : o.getName();
        }
        StatsMenu.load(plugin, p, id, name);
    }

    private void language(Player p, String[] args) {
        Lang lang = plugin.lang();
        // The TreeSet sorts the codes and drops duplicates before they are listed.
        String available = String.join(", ", new TreeSet<>(lang.languages()));
        // Another plugin owns the language, or players can't pick one - nothing to set here.
        if (plugin.hooks().hasLanguageProvider() || !plugin.pluginConfig().perPlayerLanguage()) {
            Msg.tell(p, "language.managed");
            return;
        }
        if (args.length < 2) {
            Msg.tell(p, "language.current", V.of("language", Msg.lang(p.getUniqueId())),
                    V.of("available", available));
            return;
        }
        // Example: "auto" in any case gives null; any other word is normalized and must be a
        // language Lang has, otherwise the known ones are listed.
        String code = args[1].equalsIgnoreCase(AUTO) ? null
                : LanguageResolver.normalize(args[1]);
        if (code != null && !lang.has(code)) {
            Msg.error(p, "language.unknown", V.of("language", args[1]), V.of("available", available));
            return;
        }
        plugin.prefs().setLanguage(p, code);
        // Reads the language back through Msg.lang, so the reply names the one now in effect,
        // including after auto.
        Msg.tell(p, "language.set", V.of("language", Msg.lang(p.getUniqueId())));
    }

    private void joker(Player p) {
        // A false result from useJoker is reported as having no joker.
        if (!plugin.sips().useJoker(p)) Msg.error(p, "command.no_joker");
    }

    private void handout(Player p) {
        if (!plugin.rewards().reopenHandout(p)) Msg.error(p, "command.no_handout");
    }

    private void reward(Player p) {
        if (!plugin.rewards().reopenChoice(p)) Msg.error(p, "command.no_choice");
    }

    /** Reopen the running game's view, if it has one. */
    private void play(Player p, Round r) {
        ChallengeRun run = r == null ? null : plugin.director().running(r);
        GameTracker game = run == null ? null : run.game();
        // The null checks cover no round, no running challenge and a challenge without a game; a
        // game that cannot reopen gets the same message.
        if (game == null || !game.reopen(p)) Msg.error(p, "game.nothing_to_open");
    }

    /** Vote for the place you're standing. */
    private void here(Player p, Round r) {
        ChallengeRun run = r == null ? null : plugin.director().running(r);
        // Only a running game that is a VoteTracker accepts a vote for the player's spot.
        if (run == null || !(run.game() instanceof VoteTracker v)) {
            Msg.error(p, "game.vote.not_now");
            return;
        }
        v.mark(p);
    }

    private void admin(CommandSender s, String sub, String[] args) {
        if (!s.hasPermission(ADMIN)) {
            // Players get the usual error styling; the console gets a plain reply.
            if (s instanceof Player p) Msg.error(p, "command.no_permission"); else reply(s, "command.no_permission");
            return;
        }
        // Example: /prost reload gives reload, /prost admin gives list, /prost admin END gives
        // end.
        String what = sub.equals("reload") ? "reload" : args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "list";
        switch (what) {
            case "reload" -> {
                plugin.reloadData();
                // Reports how many challenges and prepared rules the reload left loaded.
                reply(s, "admin.reloaded", V.of("challenges", plugin.challenges().size()),
                        V.of("rules", plugin.preparedRules().size()));
            }
            case "list" -> {
                // The empty message goes out first, and the loop below then has nothing to print.
                if (plugin.rounds().all().isEmpty()) reply(s, "admin.none");
                for (Round r : plugin.rounds().all()) {
                    ChallengeRun run = plugin.director().running(r);
                    reply(s, run == null ? "admin.list_idle" : "admin.list_running",
                            V.of("code", r.code), V.of("players", r.members.size()),
                            V.of("pace", r.pace.key),
                            V.of("id", run == null ? "" : run.def.id()));
                }
            }
            case "end" -> {
                // Expects /prost admin end <code>; a missing or unknown code gives the same reply.
                Round r = args.length > 2 ? plugin.rounds().byCode(args[2]) : null;
                if (r == null) { reply(s, "admin.unknown_code"); return; }
                plugin.rounds().end(r);
            }
            case "force" -> {
                Round r = args.length > 2 ? plugin.rounds().byCode(args[2]) : null;
                // Expects /prost admin force <code> <challenge> <kind>; any missing or unresolved
                // part gives the usage text.
                ChallengeDef d = args.length > 3 ? Catalogue.find(plugin.challenges(), args[3]) : null;
                Kind k = args.length > 4 ? Kind.of(args[4]) : null;
                if (r == null || d == null || k == null) { reply(s, "admin.force_usage"); return; }
                switch (plugin.director().force(r, d, k)) {
                    case REFUSED -> reply(s, "admin.force_refused");
                    case FAILED -> reply(s, "admin.force_failed");
                    // Any other result sends no reply from here.
                    default -> {}
                }
            }
            case "debug" -> {
                Roulette rl = plugin.roulette();
                // With a third argument only "on" (any case) turns debug on and any other word
                // turns it off; with none it toggles.
                rl.debug = args.length > 2 ? args[2].equalsIgnoreCase("on") : !rl.debug;
                reply(s, rl.debug ? "admin.debug_on" : "admin.debug_off");
            }
            case "migrate" -> {
                switch (plugin.migrate()) {
                    case DONE -> reply(s, "admin.migrated");
                    case NOTHING -> reply(s, "admin.nothing_to_migrate");
                    case BLOCKED -> reply(s, "admin.migrate_blocked");
                    case FAILED -> reply(s, "admin.migrate_failed");
                    default -> {}
                }
            }
            default -> reply(s, "admin.usage");
        }
    }

    /** Admin commands can run from the console, where there's no locale to read. */
    private static void reply(CommandSender s, String key, V... vars) {
        // Console replies are rendered in Lang.FALLBACK with an identity function passed as the
        // translator.
        if (s instanceof Player p) Msg.tell(p, key, vars);
        else s.sendMessage(Msg.mm(Msg.render(Lang.FALLBACK, t -> t, key, vars)));
    }

    /**
     * Also covers not being in a round, so callers need no separate null check on r.
     */
    private boolean host(Player p, Round r) {
        if (r == null) { notInRound(p); return false; }
        if (!r.host.equals(p.getUniqueId())) { Msg.error(p, "round.host_only"); return false; }
        return true;
    }

    private static void notInRound(Player p) {
        Msg.error(p, "round.not_in");
    }

    private static void help(Player p) {
        Msg.tell(p, "command.help");
    }

    @Override
    public Collection<String> suggest(CommandSourceStack source, String[] args) {
        var s = source.getSender();
        // Completions use the player's language; the console uses Lang.FALLBACK.
        String lang = s instanceof Player p ? Msg.lang(p.getUniqueId()) : Lang.FALLBACK;
        // The last argument is the one being completed; it is lowercased for the prefix match
        // below.
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);

        List<String> options = switch (args.length) {
            // Zero or one argument means the subcommand itself is being completed; admin names
            // appear only with the permission.
            case 0, 1 -> subs.visible(lang, s.hasPermission(ADMIN));
            // The first word is made canonical, so a translated subcommand gets the same
            // completions as the English one.
            case 2 -> switch (subs.canonical(args[0])) {
                case "start", "pace" -> Arrays.stream(Pace.values()).map(pace -> pace.key).toList();
                case "invite", "stats" -> onlineNames();
                case "kick" -> roundNames(s);
                case "join" -> joinTargets();
                case "pause" -> subs.namesOf("round", lang);
                case "language" -> languageOptions();
                case "admin" -> s.hasPermission(ADMIN) ? ADMIN_ARGS : List.of();
                default -> List.of();
            };
            default -> List.of();
        };
        // Case-insensitive prefix match, so typing "st" offers start, status and stats.
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(typed)).toList();
    }

    private List<String> onlineNames() {
        // Bots are left out, just as invite treats them as offline.
        return Bukkit.getOnlinePlayers().stream().filter(o -> !plugin.hooks().bot(o))
                .map(Player::getName).toList();
    }

    private List<String> roundNames(CommandSender s) {
        if (!(s instanceof Player p)) return List.of();
        Round r = plugin.rounds().of(p.getUniqueId());
        if (r == null) return List.of();
        // The sender is left out, since kick refuses to remove the host's own name.
        return r.members.values().stream().filter(m -> !m.id.equals(p.getUniqueId())).map(m -> m.name).toList();
    }

    private List<String> joinTargets() {
        // A round can be joined by its code or by its host's name.
        List<String> out = new ArrayList<>();
        for (Round r : plugin.rounds().all()) {
            out.add(r.code);
            var host = r.member(r.host);
            if (host != null) out.add(host.name);
        }
        return out;
    }

    private List<String> languageOptions() {
        // Language codes sorted, then auto appended last.
        List<String> out = new ArrayList<>(new TreeSet<>(plugin.lang().languages()));
        out.add(AUTO);
        return out;
    }
}
