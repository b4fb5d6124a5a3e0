// Stand-in for Paper's player (CraftPlayer): no client, but it keeps what it was shown and acts for the console and tests.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer extends StandInEntity implements Player, Viewer {
  private final String name;
  private final Screen screen;
  private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
  private final StandInInventory crafting = new StandInInventory(this, InventoryType.CRAFTING, 5, Component.text("Crafting"));
  private final Map<String, Integer> statistics = new HashMap<>();
  private StandInView view;
  private ItemStack cursor;
  private String locale = "en_us";
  private GameMode gameMode = GameMode.SURVIVAL;
  private boolean online, op;
  private int food = 20;
  private double health = 20;

  StandInPlayer(StandInServer server, String name, UUID id, Location at) {
    super(server, id, EntityType.PLAYER, at);
    this.name = name;
    this.screen = new Screen(server, name, () -> online);
    this.view = new StandInView(crafting, inventory, this);
  }

  /** Paper's offline-mode UUID for a name: the same name always gives the same id. */
  public static UUID offlineId(String name) {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }

  void online(boolean on, String locale) {
    online = on;
    if (locale != null) this.locale = locale.toLowerCase(Locale.ROOT);
  }

  @Override public Screen screen() { return screen; }
  @Override public String getName() { return name; }
  @Override public boolean isOnline() { return online; }
  public boolean isOp() { return op; }

  /** Ops hold every permission (prost.admin included); others what plugin.yml gives by default. */
  public void setOp(boolean value) { op = value; }

  @Override public boolean hasPermission(String perm) { return op || server.permissionDefault(perm).getValue(false); }
  @Override public Locale locale() { return Locale.forLanguageTag(locale.replace('_', '-')); }

  /** Sets the client's language, e.g. "de_de". */
  public void locale(String code) { locale = code.toLowerCase(Locale.ROOT); }

  @Override public PlayerInventory getInventory() { return inventory; }
  @Override public GameMode getGameMode() { return gameMode; }
  public void setGameMode(GameMode mode) { gameMode = mode; }
  @Override public int getFoodLevel() { return food; }
  public void setFoodLevel(int value) { food = value; }
  @Override public boolean isFlying() { return false; }
  @Override public boolean isClimbing() { return false; }

  public double getHealth() { return health; }

  public void setHealth(double value) {
    health = Math.max(0, value);
    dead = health <= 0;
  }

  /** Back on the feet after a death, at the given place. */
  void revive(Location at) {
    health = 20;
    food = 20;
    dead = false;
    location = at.clone();
  }

  @Override
  public void playSound(Location at, Sound sound, float volume, float pitch) { screen.show("[sound] " + sound.key().asString()); }

  @Override
  public boolean performCommand(String command) { return server.dispatch(this, command); }

  /** A line as the player types it, "/prost start" (slash optional): PlayerCommandPreprocessEvent, then the command. */
  public boolean command(String line) {
    PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(this, line.startsWith("/") ? line : "/" + line);
    return e.callEvent() && performCommand(e.getMessage().substring(1));
  }

  /** Clicks the chat text {@code label} (e.g. "[Join]") of the latest message offering it; false if none. */
  public boolean clickChat(String label) {
    String line = screen.link(label);
    return line != null && command(line);
  }

  /** Chat as the player types it: AsyncChatEvent (on the server thread here), then to every viewer unless cancelled. */
  public void chat(String message) {
    Set<Audience> viewers = new LinkedHashSet<>(server.getOnlinePlayers());
    viewers.add(server.console());
    Component msg = Component.text(message);
    AsyncChatEvent e = new AsyncChatEvent(false, this, viewers, msg, msg);
    if (!e.callEvent()) return;
    Component line = Component.text("<" + name + "> ").append(e.message());
    for (Audience a : e.viewers()) a.sendMessage(line);
  }

  // --- inventories and menus

  @Override public InventoryView getOpenInventory() { return view; }
  @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR, 0) : cursor; }
  @Override public void setItemOnCursor(ItemStack item) { cursor = item; }

  @Override
  public InventoryView openInventory(Inventory inv) {
    if (view.getTopInventory() != crafting) closeInventory();
    StandInInventory top = (StandInInventory) inv;
    view = new StandInView(top, inventory, this);
    top.viewers.add(this);
    showMenu();
    return view;
  }

  /** Shows the open menu again: "[menu] title", then "[slot N] name | lore lines" for each slot whose item has a name. */
  public void showMenu() {
    screen.show("[menu] " + view.getTitle());
    Inventory top = view.getTopInventory();
    for (int i = 0; i < top.getSize(); i++) {
      ItemStack it = top.getItem(i);
      if (it == null) continue;
      String n = it.hasItemMeta() && it.getItemMeta().hasDisplayName() ? Screen.plain(it.getItemMeta().displayName()) : it.getType().name();
      List<Component> lore = it.hasItemMeta() ? it.getItemMeta().lore() : null;
      if (lore != null) for (Component l : lore) n += " | " + Screen.plain(l);
      if (!n.isBlank()) screen.show("[slot " + i + "] " + n);
    }
  }

  @Override
  public void closeInventory() {
    if (view.getTopInventory() == crafting) return;
    StandInView old = (StandInView) view;
    view = new StandInView(crafting, inventory, this);
    ((StandInInventory) old.getTopInventory()).viewers.remove(this);
    server.getPluginManager().callEvent(new InventoryCloseEvent(old));
    screen.show("[menu-closed]");
  }

  /** Closes the open menu, as the player pressing Escape. */
  public void close() { closeInventory(); }

  /** A click on a raw slot of the open view (menu slots first), as the player's mouse does it. */
  public void click(int slot, boolean right) {
    ItemStack current = view.getItem(slot);
    InventoryAction action = current == null ? InventoryAction.NOTHING : right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
    new InventoryClickEvent(view, view.getSlotType(slot), slot, right ? ClickType.RIGHT : ClickType.LEFT, action).callEvent();
  }

  // --- statistics

  private static String key(Statistic s, Object sub) { return sub == null ? s.name() : s.name() + ":" + sub; }

  @Override public int getStatistic(Statistic s) { return statistics.getOrDefault(key(s, null), 0); }
  @Override public int getStatistic(Statistic s, Material m) { return statistics.getOrDefault(key(s, m), 0); }
  @Override public int getStatistic(Statistic s, EntityType t) { return statistics.getOrDefault(key(s, t), 0); }
  public void setStatistic(Statistic s, int v) { statistics.put(key(s, null), v); }
  public void setStatistic(Statistic s, Material m, int v) { statistics.put(key(s, m), v); }
  public void setStatistic(Statistic s, EntityType t, int v) { statistics.put(key(s, t), v); }

  @Override
  public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
