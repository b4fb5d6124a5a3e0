package dev.obreren.prost;

import dev.obreren.prost.api.AfkProvider;
import dev.obreren.prost.api.ProstApi;
import dev.obreren.prost.catalogue.Catalogue;
import dev.obreren.prost.catalogue.CatalogueMerge;
import dev.obreren.prost.catalogue.ChallengeDef;
import dev.obreren.prost.catalogue.Rule;
import dev.obreren.prost.catalogue.RulesFile;
import dev.obreren.prost.catalogue.Texts;
import dev.obreren.prost.command.ProstCommand;
import dev.obreren.prost.command.Subcommands;
import dev.obreren.prost.config.DataFiles;
import dev.obreren.prost.config.GameConfig;
import dev.obreren.prost.config.PluginConfig;
import dev.obreren.prost.config.YamlMerge;
import dev.obreren.prost.drink.Sips;
import dev.obreren.prost.game.Director;
import dev.obreren.prost.game.PlacedBlocks;
import dev.obreren.prost.game.Returns;
import dev.obreren.prost.game.Rounds;
import dev.obreren.prost.hook.AfkDetector;
import dev.obreren.prost.hook.ConfigAreas;
import dev.obreren.prost.hook.DimensionDefaults;
import dev.obreren.prost.hook.EssentialsAfk;
import dev.obreren.prost.hook.Hooks;
import dev.obreren.prost.hook.PapiText;
import dev.obreren.prost.hook.PlaceholderSnapshots;
import dev.obreren.prost.hook.ProstExpansion;
import dev.obreren.prost.i18n.Lang;
import dev.obreren.prost.i18n.LangFiles;
import dev.obreren.prost.i18n.LanguageResolver;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.Theme;
import dev.obreren.prost.menu.MenuListener;
import dev.obreren.prost.meta.ProstMetrics;
import dev.obreren.prost.meta.UpdateChecker;
import dev.obreren.prost.meta.Versions;
import dev.obreren.prost.migration.AniDrinksMigration;
import dev.obreren.prost.reward.Rewards;
import dev.obreren.prost.roulette.Roulette;
import dev.obreren.prost.storage.PlayerPrefs;
import dev.obreren.prost.storage.SqlStatsStore;
import dev.obreren.prost.storage.StatsStore;
import dev.obreren.prost.tracker.Potatoes;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.LongSupplier;
import java.util.logging.Level;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * The bootstrap: loads the {@link PluginConfig} and the storage, takes over an AniDrinks install,
 * sets up the {@link Hooks}, the game files, the services and listeners, and last the rounds - a
 * restart resumes the saved rounds.
 */
public class ProstPlugin extends JavaPlugin {

  /** The command's name. */
  private static final String COMMAND = "prost";

  /** The oldest Minecraft version Prost runs on. */
  private static final String MINIMUM_MINECRAFT = "1.21.4";

  private PluginConfig pluginConfig = PluginConfig.DEFAULTS;
  private GameConfig cfg = GameConfig.DEFAULTS;
  private List<ChallengeDef> challenges = List.of();
  private List<Rule> preparedRules = List.of();
  private DataFiles files;
  private Rounds rounds;
  private PlacedBlocks placed;
  private StatsStore stats;
  private PlayerPrefs prefs;
  private Sips sips;
  private Rewards rewards;
  private Director director;
  private Roulette roulette;
  private Hooks hooks;
  private Potatoes potatoes;
  private Returns returns;
  private Lang lang = Lang.empty();
  private ProstCommand command;
  private BukkitTask snapshotTask;
  private LongSupplier clock = System::currentTimeMillis;
  private Random random = new Random();

  @Override
  public void onEnable() {
    // Checked before anything is created, so a disabled start leaves every field unset;
    // onDisable's null checks rely on that.
    if (!Versions.atLeast(Bukkit.getMinecraftVersion(), MINIMUM_MINECRAFT)) {
      getLogger()
          .severe(
              "Prost needs Paper "
                  + MINIMUM_MINECRAFT
                  + " or newer - this server runs "
                  + Bukkit.getMinecraftVersion()
                  + ", so Prost is disabled");
      getServer().getPluginManager().disablePlugin(this);
      return;
    }
    files = new DataFiles(this);
    // This first parse logs nothing; reloadData parses the same file again with warnings, so each
    // problem is reported once.
    if (files.configMayGrow()) YamlMerge.ensure(this, DataFiles.CONFIG);
    pluginConfig = PluginConfig.parse(files.config(m -> {}).settings(), m -> {});

    // Storage opens before the migration, which writes into the stats store, and before the hooks
    // and reloadData, which need prefs.
    openStorage();
    migrateOnStart();
    // Hooks must exist before reloadData, which binds the language resolver to them.
    hooks = createHooks();
    getServer().getPluginManager().registerEvents(hooks, this);
    // The file is completed before reloadData parses it.
    YamlMerge.ensure(this, "game.yml");
    reloadData();

    sips = new Sips(this);
    rewards = new Rewards(this);
    getServer().getPluginManager().registerEvents(rewards, this);
    getServer().getPluginManager().registerEvents(new MenuListener(), this);

    potatoes = new Potatoes(this);
    getServer().getPluginManager().registerEvents(potatoes, this);
    potatoes.sweepWorlds();
    // A reload is no restart: players who stay on across it must lose their potato too.
    getServer().getOnlinePlayers().forEach(potatoes::removeFrom);
    returns = new Returns(this);
    returns.load();
    getServer().getPluginManager().registerEvents(returns, this);
    // The same for players who are online already.
    getServer().getOnlinePlayers().forEach(returns::arrive);
    director = new Director(this);
    // First run after 10 ticks, then every 10 ticks: twice a second at 20 ticks per second.
    getServer().getScheduler().runTaskTimer(this, director::tick, 10L, 10L);

    // The field is set before the lifecycle handler below reads it; subcommands() needs the
    // languages that reloadData loaded.
    command = new ProstCommand(this);
    command.subcommands(subcommands());
    // The command is registered through Paper's lifecycle API.
    getLifecycleManager()
        .registerEventHandler(
            LifecycleEvents.COMMANDS,
            event -> registerCommand(event.registrar()));

    roulette = new Roulette(this);
    getServer().getPluginManager().registerEvents(roulette, this);

    rounds = new Rounds(this);
    placed = new PlacedBlocks(this);
    getServer().getPluginManager().registerEvents(placed, this);
    // Rounds load last, so a resumed round finds the director, sips, rewards, roulette and placed
    // blocks already in place.
    rounds.load();
    // Checks the players' presence once a second.
    getServer().getScheduler().runTaskTimer(this, rounds::tickPresence, 20L, 20L);
    getServer().getScheduler().runTaskTimer(this, returns::tick, 10L, 10L);
    if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
      PlaceholderSnapshots snapshots = new PlaceholderSnapshots(this);
      // Publishes a fresh placeholder copy every tick, from the first tick on.
      snapshotTask =
          getServer()
              .getScheduler()
              .runTaskTimer(
                  this,
                  snapshots::publish,
                  1L,
                  1L);
      ProstExpansion.registerFor(this, snapshots);
    }
    // Boolean.getBoolean reads the JVM system property, so -Dprost.offline=true turns off both
    // metrics and the update check.
    boolean offline = Boolean.getBoolean("prost.offline");
    if (!offline && pluginConfig.metrics()) ProstMetrics.start(this);
    if (!offline && pluginConfig.updateChecker()) {
      UpdateChecker updates = new UpdateChecker(this);
      getServer().getPluginManager().registerEvents(updates, this);
      updates.check();
    }
    // Registered last: a caller of the API only sees a plugin whose rounds and director are set.
    getServer()
        .getServicesManager()
        .register(ProstApi.class, new ApiImpl(this), this, ServicePriority.Normal);
    getLogger()
        .info(
            "Prost enabled: "
                + challenges.size()
                + " challenges, "
                + preparedRules.size()
                + " rules, "
                + lang.languages().size()
                + " languages, "
                + rounds.all().size()
                + " round(s) restored");
  }

  /**
   * Registers the command with the lifecycle registrar, together with the configured aliases from
   * {@code commands.aliases}.
   *
   * <p>The registrar skips a label that is already taken, and the returned set is what actually
   * sticks. Whatever did not stick is logged, so an operator can tell why the alias does not work.
   */
  private void registerCommand(Commands registrar) {
    List<String> aliases = pluginConfig.commandAliases();
    Set<String> registered = registrar.register(COMMAND, commandDescription(), aliases, command);
    for (String alias : notRegistered(aliases, registered)) {
      getLogger()
          .warning(
              "commands.aliases: /"
                  + alias
                  + " is already a command of another plugin - not registered");
    }
  }

  /**
   * Rendered in the server's default language with its formatting stripped, since the registrar
   * takes plain text.
   */
  private String commandDescription() {
    return PlainTextComponentSerializer.plainText()
        .serialize(Msg.mm(lang.template(lang.defaultLanguage(), "command.description")));
  }

  /** The wanted names that did not stick, case-insensitive as the command labels are. */
  static List<String> notRegistered(List<String> aliases, Set<String> registered) {
    // Example: aliases [Drink, cheers] with registered {drink} gives [cheers]; no aliases gives an
    // empty list.
    return aliases.stream()
        .filter(alias -> registered.stream().noneMatch(label -> label.equalsIgnoreCase(alias)))
        .toList();
  }

  private void openStorage() {
    // Hands work back to the main thread, as long as the plugin is still enabled.
    Executor sync =
        task -> {
          // Bukkit refuses to schedule for a disabled plugin, so results arriving after shutdown
          // are dropped here instead.
          if (isEnabled()) getServer().getScheduler().runTask(this, task);
        };
    PluginConfig.Storage storage = pluginConfig.storage();
    SqlStatsStore store =
        storage.mysql()
            ? SqlStatsStore.mysql(storage, getLogger(), sync)
            : SqlStatsStore.sqlite(
                new File(getDataFolder(), "stats.db"), storage.tablePrefix(), getLogger(), sync);
    try {
      store.open();
    } catch (SQLException e) {
      // The game does not need its accounting: a round plays without stats.
      getLogger()
          .severe(
              "the stats database could not be opened ("
                  + e.getMessage()
                  + ") - the game runs; stats are written once the database is reachable");
    }
    // The store is kept even when opening failed, so the rest of the plugin always has a non-null
    // stats store.
    stats = store;
    prefs = new PlayerPrefs(stats);
    getServer().getPluginManager().registerEvents(prefs, this);
    // After a reload, players already online get their preferences loaded too.
    getServer().getOnlinePlayers().forEach(prefs::load);
  }

  /** At startup an AniDrinks folder is taken over only while Prost holds no stats of its own. */
  AniDrinksMigration.Outcome migrateOnStart() {
    // No reload here: onEnable calls reloadData and rounds.load itself later, and rounds is still
    // null at this point.
    return migrate(false, () -> {});
  }

  /**
   * {@code /prost admin migrate}: takes an AniDrinks folder over even when Prost already holds
   * stats, then reloads the data files.
   */
  public AniDrinksMigration.Outcome migrate() {
    return migrate(true, this::loadTakenOver);
  }

  /**
   * Takes over an AniDrinks folder; refused while AniDrinks itself is installed, and - unless
   * {@code overProstStats} - while Prost already holds stats. {@code load} runs after a success.
   */
  private AniDrinksMigration.Outcome migrate(boolean overProstStats, Runnable load) {
    // Checked by plugin name only, before any file is looked at.
    if (getServer().getPluginManager().getPlugin(AniDrinksMigration.SOURCE) != null) {
      getLogger()
          .severe(
              "AniDrinks is installed next to Prost - nothing taken over;"
                  + " remove AniDrinks.jar and restart");
      return AniDrinksMigration.Outcome.BLOCKED;
    }
    AniDrinksMigration migration =
        new AniDrinksMigration(
            getDataFolder().getParentFile(),
            getDataFolder(),
            name -> getResource(name),
            stats,
            getLogger());
    if (!migration.found()) return AniDrinksMigration.Outcome.NOTHING;
    AniDrinksMigration.Result taken;
    try {
      if (!overProstStats && migration.prostHasStats()) {
        getLogger()
            .warning(
                "plugins/AniDrinks not taken over: Prost already holds stats"
                    + " - /prost admin migrate takes it over anyway (AniDrinks' numbers then"
                    + " replace those players' Prost numbers)");
        return AniDrinksMigration.Outcome.BLOCKED;
      }
      taken = migration.run();
    } catch (IOException | SQLException | RuntimeException e) {
      // The folder stays as it is, so it can be taken over again any time.
      getLogger()
          .log(
              Level.SEVERE,
              "taking over plugins/AniDrinks failed - the folder stays as it is;"
                  + " /prost admin migrate tries again",
              e);
      return AniDrinksMigration.Outcome.FAILED;
    }
    // A null result counts as nothing found, and the reload is skipped.
    if (taken == null) return AniDrinksMigration.Outcome.NOTHING;
    load.run();
    return AniDrinksMigration.Outcome.DONE;
  }

  private void loadTakenOver() {
    // Re-read the files the folder brought; the rounds are loaded only if none are held.
    reloadData();
    if (rounds.all().isEmpty()) rounds.load();
  }

  private Hooks createHooks() {
    // The minutes are read through a supplier, so a reload changes them without a new detector;
    // the EssentialsX choice below is fixed at enable.
    AfkDetector detector = new AfkDetector(() -> pluginConfig.afkMinutes(), System::currentTimeMillis);
    getServer().getPluginManager().registerEvents(detector, this);
    Plugin essentials = getServer().getPluginManager().getPlugin("Essentials");
    AfkProvider defaultAfk = detector;
    // Essentials is used only when the config allows it and the plugin is present and enabled.
    if (pluginConfig.useEssentials() && essentials != null && essentials.isEnabled()) {
      Optional<AfkProvider> essentialsAfk = EssentialsAfk.of(essentials, detector, getLogger());
      if (essentialsAfk.isPresent()) {
        defaultAfk = essentialsAfk.get();
        getLogger().info("AFK: EssentialsX decides");
      } else {
        getLogger()
            .warning(
                "the plugin named Essentials is not EssentialsX"
                    + " - Prost's own AFK detection decides");
      }
    }
    return new Hooks(
        getLogger(),
        defaultAfk,
        new DimensionDefaults(
            () -> pluginConfig,
            env -> getServer().getWorlds().stream().anyMatch(w -> w.getEnvironment() == env),
            Bukkit::getAllowNether,
            Bukkit::getAllowEnd),
        new ConfigAreas(() -> pluginConfig));
  }

  /**
   * Fields may still be null here when onEnable returned early or failed part way, so each step
   * checks its own.
   */
  @Override
  public void onDisable() {
    // Everything standing is put down, each for itself: one step raising must not leave the
    // rest of the shutdown undone.
    shutdownStep("the placeholder copy", () -> {
      if (snapshotTask != null) snapshotTask.cancel();
    });
    shutdownStep("the PlaceholderAPI expansion", () -> {
      if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
        ProstExpansion.unregisterFor();
      }
    });
    shutdownStep("the running challenges", () -> {
      if (director != null) director.shutdown();
    });
    shutdownStep("the open hand-outs", () -> {
      if (rewards != null) rewards.flushAll();
    });
    shutdownStep("the open joker prompts", () -> {
      if (sips != null) sips.flushAll();
    });
    shutdownStep("the stats", () -> {
      if (stats != null) stats.close();
    });
    // Last, so the saved rounds hold the state after all steps above.
    shutdownStep("rounds.yml", () -> {
      if (rounds != null) rounds.save();
    });
  }

  /** One step of the shutdown: a failure is logged and the rest still runs. */
  private void shutdownStep(String what, Runnable step) {
    try {
      step.run();
    } catch (RuntimeException | LinkageError e) {
      getLogger().log(Level.SEVERE, "stopping " + what + " failed - going on with the rest", e);
    }
  }

  /** Config, game files and languages, re-read; shared with the migration. */
  public void reloadData() {
    DataFiles.ConfigRead config = files.config(getLogger()::severe);
    // An unreadable config keeps the running values.
    if (config.fromFile()) {
      pluginConfig = PluginConfig.parse(config.settings(), getLogger()::warning);
    }
    // The game files are parsed even when config.yml could not be read.
    cfg = GameConfig.parse(files.map("game.yml"));
    CatalogueMerge.ensure(this);
    challenges = Catalogue.load(files.load(CatalogueMerge.FILE), getLogger());
    preparedRules = RulesFile.parse(files.load("rules.yml"));
    // Languages must load before Msg.bind and subcommands(), which both read them.
    lang = LangFiles.load(this, pluginConfig.defaultLanguage());
    Texts.serverDefault(lang.defaultLanguage());
    Msg.bind(
        lang,
        new LanguageResolver(lang, hooks, prefs, pluginConfig.perPlayerLanguage()),
        Theme.of(pluginConfig.theme(), getLogger()::warning),
        placeholders());
    // A language added meanwhile gets its subcommand names.
    if (command != null) command.subcommands(subcommands());
  }

  /** The substitution server texts run through - a no-op without PlaceholderAPI, or without the
   *  opt-in. */
  private BiFunction<Player, String, String> placeholders() {
    // Checked on every reload, so PlaceholderAPI enabled later takes effect at the next reload.
    boolean papi = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
    return pluginConfig.parsePlaceholders() && papi
        ? PapiText.resolver()
        : (player, text) -> text;
  }

  /**
   * The subcommand names of the languages loaded right now: the default first, English next, the
   * rest sorted. Languages that are not loaded are skipped.
   */
  private Subcommands subcommands() {
    // Example: default de with languages {de, en, fr} gives order [de, en, de, en, fr];
    // putIfAbsent keeps only the first of each and the LinkedHashMap keeps the order de, en, fr.
    List<String> order = new ArrayList<>(List.of(lang.defaultLanguage(), Lang.FALLBACK));
    order.addAll(new TreeSet<>(lang.languages()));
    Map<String, Map<String, List<String>>> aliases = new LinkedHashMap<>();
    for (String code : order) {
      // A code that is not loaded, such as en on a server without English, is left out.
      if (lang.has(code)) aliases.putIfAbsent(code, lang.aliases(code));
    }
    return Subcommands.of(aliases, getLogger()::warning);
  }

  /** The settings from {@code config.yml}. */
  public PluginConfig pluginConfig() {
    return pluginConfig;
  }

  /** The balancing of the game, as parsed from {@code game.yml}. */
  public GameConfig cfg() {
    return cfg;
  }

  /** The challenges loaded from {@code challenges.yml}. */
  public List<ChallengeDef> challenges() {
    return challenges;
  }

  /** The server's house rules as they come from {@code rules.yml}. */
  public List<Rule> preparedRules() {
    return preparedRules;
  }

  public DataFiles files() {
    return files;
  }

  public Rounds rounds() {
    return rounds;
  }

  public PlacedBlocks placed() {
    return placed;
  }

  public StatsStore stats() {
    return stats;
  }

  public PlayerPrefs prefs() {
    return prefs;
  }

  public Sips sips() {
    return sips;
  }

  public Rewards rewards() {
    return rewards;
  }

  public Director director() {
    return director;
  }

  public Roulette roulette() {
    return roulette;
  }

  public Hooks hooks() {
    return hooks;
  }

  public Potatoes potatoes() {
    return potatoes;
  }

  public Returns returns() {
    return returns;
  }

  public Lang lang() {
    return lang;
  }

  /** The command handler. */
  public ProstCommand command() {
    return command;
  }

  /**
   * Milliseconds from the configured clock.
   */
  public long now() {
    return clock.getAsLong();
  }

  /** Replaces the clock; the wall clock by default. */
  public void clock(LongSupplier clock) {
    this.clock = clock;
  }

  public Random random() {
    return random;
  }

  /** Replaces the random source, e.g. with a fixed seed. */
  public void random(Random random) {
    this.random = random;
  }
}
