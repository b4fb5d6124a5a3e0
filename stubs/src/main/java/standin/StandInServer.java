// Stand-in for Paper's server (CraftServer): loads plug-ins, ticks the scheduler, keeps worlds, players, commands and the log.
package standin;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer implements Server {
  /** One console line: its usage text and what it does with the words after the verb. */
  public record Verb(String usage, BiConsumer<StandInServer, String[]> handler) {}

  private static final Map<String, Verb> VERBS = new LinkedHashMap<>();

  static {
    Verbs.register();
  }

  private record Cmd(Plugin owner, BasicCommand command) {}

  private record Source(CommandSender getSender, Entity getExecutor) implements CommandSourceStack {}

  private record CommandsEvent(Commands registrar) implements ReloadableRegistrarEvent<Commands> {}

  private final File root;
  private final Thread mainThread = Thread.currentThread();
  private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
  private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
  private final Map<String, Cmd> commands = new LinkedHashMap<>();
  private final Map<Plugin, PluginState> states = new HashMap<>();
  private final List<Closeable> closeables = new ArrayList<>();
  private final List<String> log = Collections.synchronizedList(new ArrayList<>());
  private final StandInPluginManager pluginManager = new StandInPluginManager(this);
  private final StandInScheduler scheduler = new StandInScheduler(this);
  private final StandInServices services = new StandInServices();
  private final StandInConsole console = new StandInConsole(this);
  private final Logger logger;
  private volatile PrintStream out;
  private volatile boolean stopped;
  private String minecraftVersion = "1.21.4";
  private ClassLoader jarLoaders = StandInServer.class.getClassLoader();
  private String typed = "";

  private StandInServer(File root) {
    this.root = root;
    this.logger = logger(null);
    world("world", World.Environment.NORMAL);
    world("world_nether", World.Environment.NETHER);
    world("world_the_end", World.Environment.THE_END);
  }

  private void world(String name, World.Environment env) {
    new File(root, name).mkdirs();
    worlds.put(name, new StandInWorld(this, name, env));
  }

  /** A new server in root (its worlds and root/plugins/<Name> data folders), set as Bukkit's server; this thread is its main thread. */
  public static StandInServer start(File root) {
    StandInServer s = new StandInServer(root);
    Bukkit.setServer(s);
    return s;
  }

  /** Registers a console line: "help" lists the usage; the handler gets the words after the verb. */
  public static void verb(String name, String usage, BiConsumer<StandInServer, String[]> handler) {
    VERBS.put(name.toLowerCase(Locale.ROOT), new Verb(usage, handler));
  }

  public static Map<String, Verb> verbs() { return Collections.unmodifiableMap(VERBS); }

  public File root() { return root; }

  /** Prints the log and every shown line on this stream too (console mode); null for none. */
  public void print(PrintStream out) { this.out = out; }

  public boolean stopped() { return stopped; }

  // --- log

  void echo(String line) {
    PrintStream o = out;
    if (o != null) o.println(line);
  }

  /** Adds one log line, "[LEVEL] [Source] message". */
  public void log(String level, String source, String message) {
    String line = "[" + level + "] " + (source == null ? "" : "[" + source + "] ") + message;
    log.add(line);
    echo(line);
  }

  void logThrown(String source, String message, Throwable t) {
    StringWriter w = new StringWriter();
    t.printStackTrace(new PrintWriter(w));
    log("SEVERE", source, message + "\n" + w.toString().stripTrailing());
  }

  /** Every log line so far, plug-in loggers included. */
  public List<String> log() {
    synchronized (log) {
      return List.copyOf(log);
    }
  }

  Logger logger(String source) {
    Logger l = Logger.getAnonymousLogger();
    l.setUseParentHandlers(false);
    SimpleFormatter f = new SimpleFormatter();
    l.addHandler(new Handler() {
      @Override
      public void publish(LogRecord r) {
        String msg = f.formatMessage(r);
        if (r.getThrown() != null) logThrown(source, msg, r.getThrown());
        else log(r.getLevel().getName(), source, msg);
      }

      @Override public void flush() {}
      @Override public void close() {}
    });
    return l;
  }

  // --- plug-ins

  /** Loads a plug-in jar (its plugin.yml, main class in its own class loader, which also finds the classes of the jars loaded before) and enables it. */
  public JavaPlugin load(File jar) {
    try {
      JarFile jf = new JarFile(jar);
      closeables.add(jf);
      JarEntry yml = jf.getJarEntry("plugin.yml");
      if (yml == null) throw new IllegalArgumentException(jar + " holds no plugin.yml");
      PluginDescriptionFile d;
      try (InputStream in = jf.getInputStream(yml)) {
        d = new PluginDescriptionFile(in);
      }
      // Each jar's loader has the previous one as parent, so a plug-in sees classes only from jars
      // loaded before it, while Paper lets Bukkit plug-ins reach each other's classes whatever the
      // load order.
      URLClassLoader cl = new URLClassLoader(new URL[] {jar.toURI().toURL()}, jarLoaders);
      jarLoaders = cl;
      closeables.add(cl);
      Class<? extends JavaPlugin> main = Class.forName(d.getMain(), true, cl).asSubclass(JavaPlugin.class);
      return enable(main, d, jar, n -> {
        JarEntry e = jf.getJarEntry(n);
        try {
          return e == null ? null : jf.getInputStream(e);
        } catch (IOException x) {
          return null;
        }
      });
    } catch (Exception e) {
      throw new IllegalStateException("Could not load " + jar + ": " + e, e);
    }
  }

  /** Tests: the plug-in class on the class path, with the plugin.yml naming it (else named after the class). */
  public <T extends JavaPlugin> T load(Class<T> main) {
    ClassLoader cl = main.getClassLoader();
    PluginDescriptionFile d = new PluginDescriptionFile(main.getSimpleName(), "1.0", main.getName());
    try {
      for (URL u : Collections.list(cl.getResources("plugin.yml"))) {
        try (InputStream in = u.openStream()) {
          PluginDescriptionFile f = new PluginDescriptionFile(in);
          if (f.getMain().equals(main.getName())) d = f;
        }
      }
      return main.cast(enable(main, d, null, cl::getResourceAsStream));
    } catch (Exception e) {
      throw new IllegalStateException("Could not load " + main + ": " + e, e);
    }
  }

  /** The PlaceholderAPI stand-in, enabled as plug-in "PlaceholderAPI". */
  public JavaPlugin loadPlaceholderApi() { return loadBuiltIn("me.clip.placeholderapi.PlaceholderAPIPlugin", "PlaceholderAPI", "2.11.6"); }

  /** The EssentialsX stand-in, enabled as plug-in "Essentials". */
  public JavaPlugin loadEssentials() { return loadBuiltIn("com.earth2me.essentials.Essentials", "Essentials", "2.20.1"); }

  private JavaPlugin loadBuiltIn(String main, String name, String version) {
    try {
      Class<? extends JavaPlugin> c = Class.forName(main).asSubclass(JavaPlugin.class);
      return enable(c, new PluginDescriptionFile(name, version, main), null, n -> null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Could not load " + name + ": " + e, e);
    }
  }

  private JavaPlugin enable(Class<? extends JavaPlugin> main, PluginDescriptionFile d, File file, Function<String, InputStream> resources) throws ReflectiveOperationException {
    if (pluginManager.getPlugin(d.getName()) != null) throw new IllegalStateException("a plug-in named " + d.getName() + " is loaded already");
    PluginState s = new PluginState(this, d, file, resources);
    JavaPlugin p = s.create(main);
    states.put(p, s);
    pluginManager.plugins.put(d.getName(), p);
    log("INFO", d.getName(), "Loading server plugin " + d.getFullName());
    p.onLoad();
    log("INFO", d.getName(), "Enabling " + d.getFullName());
    s.enabled = true;
    try {
      p.onEnable();
    } catch (Throwable t) {
      logThrown(d.getName(), "Error occurred while enabling " + d.getFullName() + " (Is it up to date?)", t);
      disable(p);
    }
    if (s.enabled) {
      s.fire(LifecycleEvents.COMMANDS, new CommandsEvent((label, description, aliases, command) -> register(p, label, aliases, command)));
    }
    return p;
  }

  private Set<String> register(Plugin owner, String label, Collection<String> aliases, BasicCommand command) {
    Set<String> done = new LinkedHashSet<>();
    List<String> labels = new ArrayList<>(List.of(label));
    labels.addAll(aliases);
    for (String l : labels) {
      String k = l.toLowerCase(Locale.ROOT);
      Cmd old = commands.get(k);
      if (old != null && old.owner() != owner) continue;
      commands.put(k, new Cmd(owner, command));
      done.add(l);
    }
    commands.put(owner.getName().toLowerCase(Locale.ROOT) + ":" + label.toLowerCase(Locale.ROOT), new Cmd(owner, command));
    return Collections.unmodifiableSet(done);
  }

  /** Disables a plug-in: PluginDisableEvent, onDisable, then its tasks, services, listeners and commands go. */
  public void disable(Plugin p) {
    PluginState s = states.get(p);
    if (s == null || !s.enabled) return;
    log("INFO", p.getName(), "Disabling " + p.getDescription().getFullName());
    pluginManager.callEvent(new PluginDisableEvent(p));
    s.enabled = false;
    try {
      p.onDisable();
    } catch (Throwable t) {
      logThrown(p.getName(), "Error occurred while disabling " + p.getDescription().getFullName(), t);
    }
    scheduler.cancelTasks(p);
    services.unregisterAll(p);
    HandlerList.unregisterAll(p);
    commands.values().removeIf(c -> c.owner() == p);
  }

  /** Players leave, plug-ins are disabled in reverse order, Bukkit's server is unset. */
  public void stop() {
    if (stopped) return;
    for (StandInPlayer p : List.copyOf(players.values())) if (p.isOnline()) quit(p);
    List<Plugin> all = new ArrayList<>(pluginManager.plugins.values());
    Collections.reverse(all);
    all.forEach(this::disable);
    scheduler.shutdown();
    HandlerList.unregisterAll();
    for (Closeable c : closeables) {
      try {
        c.close();
      } catch (IOException ignored) {
        // nothing to do at shutdown
      }
    }
    stopped = true;
    if (Bukkit.getServer() == this) Bukkit.setServer(null);
  }

  /** What the plug-ins' plugin.yml give a permission by default (op when none names it). */
  PermissionDefault permissionDefault(String perm) {
    for (Plugin p : pluginManager.plugins.values()) {
      for (Permission x : p.getDescription().getPermissions()) if (x.getName().equalsIgnoreCase(perm)) return x.getDefault();
    }
    return Permission.DEFAULT_PERMISSION;
  }

  // --- ticks

  public void tick() {
    scheduler.tick();
    worlds.values().forEach(StandInWorld::tick);
  }

  public void tick(int n) {
    for (int i = 0; i < n; i++) tick();
  }

  /** Waits for running async work (also other threads handing tasks back), then runs the sync tasks handed back. */
  public void settle() { scheduler.settle(); }

  // --- players

  public StandInPlayer join(String name) { return join(name, "en_us"); }

  /** A player joins (same name, same UUID and state as before) with a client locale such as "de_de"; fires PlayerJoinEvent. */
  public StandInPlayer join(String name, String locale) {
    StandInPlayer p = players.computeIfAbsent(StandInPlayer.offlineId(name), id -> new StandInPlayer(this, name, id, world("world").getSpawnLocation()));
    if (p.isOnline()) return p;
    p.online(true, locale);
    log("INFO", null, name + " joined the game");
    // The join message is plain text here, where Paper's is a yellow translatable message naming
    // the player.
    pluginManager.callEvent(new PlayerJoinEvent(p, Component.text(name + " joined the game")));
    return p;
  }

  /** The player leaves: an open menu closes, PlayerQuitEvent, offline. */
  public void quit(StandInPlayer p) {
    if (!p.isOnline()) return;
    p.closeInventory();
    // Plain text again, where Paper's quit message is a yellow translatable one.
    pluginManager.callEvent(new PlayerQuitEvent(p, Component.text(p.getName() + " left the game")));
    p.online(false, null);
    log("INFO", null, p.getName() + " left the game");
  }

  /** The online player of that name (any case). */
  public StandInPlayer player(String name) {
    for (StandInPlayer p : players.values()) if (p.isOnline() && p.getName().equalsIgnoreCase(name)) return p;
    throw new IllegalArgumentException("no player online named " + name);
  }

  public StandInConsole console() { return console; }

  public StandInWorld world(String name) { return worlds.get(name); }

  // --- console lines and commands

  /** One console line as the console reads it; false when it was not understood (the reason is logged). */
  public boolean run(String line) {
    typed = line;
    String l = line.strip();
    if (l.isEmpty() || l.startsWith("#")) return true;
    int colon = l.indexOf(':');
    int space = l.indexOf(' ');
    try {
      if (colon > 0 && (space < 0 || colon < space)) {
        String who = l.substring(0, colon);
        String rest = l.substring(colon + 1).strip();
        if (who.equalsIgnoreCase("console")) {
          if (rest.startsWith("/")) return dispatch(console, rest.substring(1));
          broadcast(Component.text("[Server] " + rest));
          return true;
        }
        StandInPlayer p = player(who);
        if (rest.startsWith("/")) return p.command(rest);
        p.chat(rest);
        return true;
      }
      String[] words = l.split("\\s+");
      Verb v = VERBS.get(words[0].toLowerCase(Locale.ROOT));
      if (v == null) {
        log("INFO", null, "not understood: " + l + " (help lists the lines)");
        return false;
      }
      try {
        v.handler().accept(this, Arrays.copyOfRange(words, 1, words.length));
      } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
        log("INFO", null, "usage: " + v.usage() + (e instanceof IllegalArgumentException && e.getMessage() != null ? " (" + e.getMessage() + ")" : ""));
        return false;
      }
      return true;
    } catch (IllegalArgumentException e) {
      log("INFO", null, e.getMessage());
      return false;
    }
  }

  /** The console line being run, as typed (a trailing space kept). */
  String typed() { return typed; }

  private CommandSourceStack source(CommandSender sender) {
    return new Source(sender, sender instanceof Entity x ? x : null);
  }

  private Cmd command(CommandSender sender, String label) {
    Cmd c = commands.get(label.toLowerCase(Locale.ROOT));
    return c != null && c.owner().isEnabled() && c.command().canUse(sender) ? c : null;
  }

  /** Runs "prost start" (no slash) for the sender through the registered command; aliases resolved. */
  public boolean dispatch(CommandSender sender, String commandLine) {
    String[] parts = commandLine.strip().split(" ", 2);
    Cmd c = command(sender, parts[0]);
    if (c == null) {
      sender.sendMessage(Component.text("Unknown or incomplete command: /" + commandLine));
      return false;
    }
    String[] args = parts.length < 2 ? new String[0] : Arrays.stream(parts[1].split(" ")).filter(a -> !a.isEmpty()).toArray(String[]::new);
    try {
      c.command().execute(source(sender), args);
    } catch (Throwable t) {
      logThrown(c.owner().getName(), "Command exception: /" + commandLine, t);
      sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
    }
    return true;
  }

  /** What the client would offer after typing commandLine (no slash): labels, or the command's suggestions. */
  public List<String> tabComplete(CommandSender sender, String commandLine) {
    int space = commandLine.indexOf(' ');
    if (space < 0) {
      return commands.keySet().stream().filter(k -> !k.contains(":") && k.startsWith(commandLine.toLowerCase(Locale.ROOT)) && command(sender, k) != null).toList();
    }
    Cmd c = command(sender, commandLine.substring(0, space));
    return c == null ? List.of() : List.copyOf(c.command().suggest(source(sender), commandLine.substring(space + 1).split(" ", -1)));
  }

  // --- Server

  @Override public String getName() { return "Paper"; }
  @Override public String getVersion() { return "1.21.4-standin (MC: " + minecraftVersion + ")"; }
  /** Tests and --minecraft-version: the Minecraft version the server reports from now on, e.g. "1.21.3". */
  public void minecraftVersion(String v) { minecraftVersion = v; }

  @Override public String getMinecraftVersion() { return minecraftVersion; }
  @Override public boolean getOnlineMode() { return false; }
  /**
   * A snapshot taken at the call, whereas Paper hands out a live read-only view that later joins
   * and quits change.
   */
  @Override public Collection<? extends Player> getOnlinePlayers() { return players.values().stream().filter(StandInPlayer::isOnline).toList(); }

  @Override
  public Player getPlayerExact(String name) {
    return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public Player getPlayer(UUID id) {
    StandInPlayer p = players.get(id);
    return p != null && p.isOnline() ? p : null;
  }

  @Override
  public OfflinePlayer getOfflinePlayer(UUID id) {
    StandInPlayer p = players.get(id);
    return p != null ? p : new StandInPlayer(this, null, id, world("world").getSpawnLocation());
  }

  @Override
  public OfflinePlayer getOfflinePlayerIfCached(String name) {
    return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override public StandInPluginManager getPluginManager() { return pluginManager; }
  @Override public StandInScheduler getScheduler() { return scheduler; }
  @Override public StandInServices getServicesManager() { return services; }
  /**
   * This list cannot be changed, whereas Paper returns a new mutable list.
   */
  @Override public List<World> getWorlds() { return List.copyOf(worlds.values()); }

  @Override
  public World getWorld(String name) {
    return worlds.values().stream().filter(w -> w.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public World getWorld(UUID id) { return worlds.values().stream().filter(w -> w.getUID().equals(id)).findFirst().orElse(null); }

  @Override public File getWorldContainer() { return root; }
  @Override public boolean getAllowNether() { return true; }
  @Override public boolean getAllowEnd() { return true; }
  @Override public Logger getLogger() { return logger; }
  public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

  public int broadcast(Component message) {
    Collection<? extends Player> online = getOnlinePlayers();
    // Every online player gets the message with no permission checked, whereas Paper sends it only
    // to holders of bukkit.broadcast.user.
    online.forEach(p -> p.sendMessage(message));
    console.sendMessage(message);
    return online.size();
  }

  @Override
  public Inventory createInventory(InventoryHolder owner, int size, Component title) {
    return new StandInInventory(owner, InventoryType.CHEST, size, title);
  }
}
