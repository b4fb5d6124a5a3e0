// Stand-in for a player's client: the console lines, one verb each; add a line here for a new action.
package standin;

import static standin.StandInServer.verb;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;
import com.earth2me.essentials.IEssentials;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingBreakEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.Statistic;
import org.bukkit.block.Biome;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.util.BoundingBox;
import org.bukkit.NamespacedKey;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerFishEvent;
import io.papermc.paper.event.player.PlayerTradeEvent;

final class Verbs {
  private Verbs() {}

  static Material material(String name) {
    Material m = Material.matchMaterial(name);
    if (m == null) throw new IllegalArgumentException("no material " + name);
    return m;
  }

  static int i(String s) { return Integer.parseInt(s); }

  static Block block(StandInPlayer p, String[] a, int from) {
    return p.getWorld().getBlockAt(i(a[from]), i(a[from + 1]), i(a[from + 2]));
  }

  /** The entity a player acts on: an online player by name, else a new entity of that type next to the player. */
  static Entity target(StandInServer s, StandInPlayer p, String what) {
    for (var o : s.getOnlinePlayers()) if (o.getName().equalsIgnoreCase(what)) return o;
    StandInMob m = StandInMob.of(s, what, p.getLocation().add(1, 0, 0));
    ((StandInWorld) p.getWorld()).entities().add(m);
    return m;
  }

  static void damage(StandInPlayer p, EntityDamageEvent e) {
    // The event's damage is taken off as given; a server first lowers it for armor, effects and
    // the like.
    if (e.callEvent()) p.setHealth(p.getHealth() - e.getDamage());
    if (p.isDead()) die(p);
  }

  static void die(StandInPlayer p) {
    p.setHealth(0);
    List<ItemStack> drops = new ArrayList<>();
    for (ItemStack it : p.getInventory().getContents()) if (it != null) drops.add(it);
    // The event's keep-inventory flag is not read: the inventory is always cleared and dropped,
    // where a server keeps it if a listener asks.
    new PlayerDeathEvent(p, drops, 0, Component.text(p.getName() + " died")).callEvent();
    p.getInventory().clear();
    for (ItemStack it : drops) p.getWorld().dropItem(p.getLocation(), it);
  }

  static void register() {
    verb("help", "help", (s, a) -> {
      s.log("INFO", null, "<name>: /command ...   <name>: <chat line>   console: /command ...");
      StandInServer.verbs().values().forEach(v -> s.log("INFO", null, v.usage()));
    });
    verb("join", "join <name> [locale]", (s, a) -> s.join(a[0], a.length > 1 ? a[1] : "en_us"));
    verb("quit", "quit <name>", (s, a) -> s.quit(s.player(a[0])));
    verb("op", "op <name>", (s, a) -> s.player(a[0]).setOp(true));
    verb("deop", "deop <name>", (s, a) -> s.player(a[0]).setOp(false));
    verb("click", "click <name> <slot> [right]", (s, a) -> s.player(a[0]).click(i(a[1]), a.length > 2 && a[2].equalsIgnoreCase("right")));
    verb("close", "close <name>", (s, a) -> s.player(a[0]).close());
    verb("menu", "menu <name>   (shows the open menu again)", (s, a) -> s.player(a[0]).showMenu());
    verb("wait", "wait <seconds>", (s, a) -> s.tick((int) Math.round(Double.parseDouble(a[0]) * 20)));
    verb("stop", "stop", (s, a) -> s.stop());
    verb("helmet", "helmet <name> <material|none>", (s, a) ->
        s.player(a[0]).getInventory().setHelmet(a[1].equalsIgnoreCase("none") ? null : new ItemStack(material(a[1]))));
    verb("give", "give <name> <material> [amount]", (s, a) ->
        s.player(a[0]).getInventory().addItem(new ItemStack(material(a[1]), a.length > 2 ? i(a[2]) : 1)));
    verb("move", "move <name> <x> <y> <z> [world]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      World w = a.length > 4 ? s.world(a[4]) : p.getWorld();
      if (w == null) throw new IllegalArgumentException("no world " + a[4]);
      Location to = new Location(w, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), p.getLocation().getYaw(), p.getLocation().getPitch());
      PlayerMoveEvent e = new PlayerMoveEvent(p, p.getLocation(), to);
      if (!e.callEvent()) return;
      Location from = p.getLocation();
      if (from.getWorld() == to.getWorld()) // walked: the statistic grows as on a server
        p.setStatistic(Statistic.WALK_ONE_CM, p.getStatistic(Statistic.WALK_ONE_CM) + (int) Math.round(Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ()) * 100));
      p.location = e.getTo().clone();
    });
    verb("break", "break <name> <x> <y> <z>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Block b = block(p, a, 1);
      // The block just turns to air; a server would also drop its items for a survival player.
      if (new BlockBreakEvent(b, p).callEvent()) b.setType(Material.AIR);
    });
    verb("place", "place <name> <material> <x> <y> <z>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Material m = material(a[1]);
      Block b = block(p, a, 2);
      Material before = b.getType();
      b.setType(m);
      BlockPlaceEvent e = new BlockPlaceEvent(b, b.getRelative(BlockFace.DOWN), new ItemStack(m), p, true);
      if (!e.callEvent()) b.setType(before);
    });
    verb("pickup", "pickup <name> <material> [amount]   (one lying within 2 blocks, else a new one)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Material m = material(a[1]);
      Item item = p.getWorld().getEntitiesByClass(Item.class).stream()
          .filter(it -> it.getItemStack().getType() == m && it.getLocation().distance(p.getLocation()) <= 2).findFirst()
          .orElseGet(() -> p.getWorld().dropItem(p.getLocation(), new ItemStack(m, a.length > 2 ? i(a[2]) : 1)));
      if (new EntityPickupItemEvent(p, item, 0).callEvent()) {
        // What addItem cannot fit is discarded and the item entity is removed anyway; a server
        // leaves the rest lying.
        p.getInventory().addItem(item.getItemStack());
        item.remove();
      }
    });
    verb("drop", "drop <name> [slot]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      int slot = a.length > 1 ? i(a[1]) : p.getInventory().getHeldItemSlot();
      ItemStack it = p.getInventory().getItem(slot);
      if (it == null) throw new IllegalArgumentException("slot " + slot + " is empty");
      p.getInventory().clear(slot);
      Item drop = p.getWorld().dropItem(p.getLocation(), it);
      if (!new PlayerDropItemEvent(p, drop).callEvent()) {
        drop.remove();
        p.getInventory().setItem(slot, it);
      }
    });
    verb("eat", "eat <name> <material>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      // Any material restores 4 food and nothing is used up; on a server the gain depends on the
      // food and one item is consumed.
      if (new PlayerItemConsumeEvent(p, new ItemStack(material(a[1]))).callEvent()) p.setFoodLevel(Math.min(20, p.getFoodLevel() + 4));
    });
    verb("food", "food <name> <level>   (0 to 20)", (s, a) -> s.player(a[0]).setFoodLevel(i(a[1])));
    verb("tab", "tab <name> <command line>   (what the client offers; a trailing space asks for the next word)", (s, a) -> {
      String typed = s.typed().stripLeading().split("\\s+", 3)[2];
      StandInPlayer p = s.player(a[0]);
      p.screen().show("[tab] " + String.join(", ", s.tabComplete(p, typed.startsWith("/") ? typed.substring(1) : typed)));
    });
    verb("damage", "damage <name> <amount> [cause]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      EntityDamageEvent.DamageCause c = a.length > 2 ? EntityDamageEvent.DamageCause.valueOf(a[2].toUpperCase(Locale.ROOT)) : EntityDamageEvent.DamageCause.CUSTOM;
      damage(p, new EntityDamageEvent(p, c, Double.parseDouble(a[1])));
    });
    verb("die", "die <name>", (s, a) -> die(s.player(a[0])));
    verb("respawn", "respawn <name>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      // Respawn is always at the spawn of the world named world; beds and respawn anchors are not
      // considered.
      PlayerRespawnEvent e = new PlayerRespawnEvent(p, s.world("world").getSpawnLocation(), false);
      e.callEvent();
      p.revive(e.getRespawnLocation());
    });
    verb("gamemode", "gamemode <name> <survival|creative|adventure|spectator>", (s, a) ->
        s.player(a[0]).setGameMode(GameMode.valueOf(a[1].toUpperCase(Locale.ROOT))));
    verb("time", "time <world> <ticks>", (s, a) -> world(s, a[0]).setTime(Long.parseLong(a[1])));
    verb("weather", "weather <world> rain|thunder|clear", (s, a) -> {
      World w = world(s, a[0]);
      switch (a[1].toLowerCase(Locale.ROOT)) {
        case "rain" -> { w.setThundering(false); w.setStorm(true); }
        case "thunder" -> w.setThundering(true);
        case "clear" -> w.setStorm(false);
        default -> throw new IllegalArgumentException(a[1]);
      }
    });
    verb("afk", "afk <name> on|off   (EssentialsX stand-in)", (s, a) -> {
      Plugin e = s.getPluginManager().getPlugin("Essentials");
      if (!(e instanceof IEssentials ess)) throw new IllegalArgumentException("Essentials is not loaded (--essentials)");
      ess.getUser(s.player(a[0])).setAfk(a[1].equalsIgnoreCase("on"));
    });
    verb("use", "use <name> [<x> <y> <z>]   (right click with the item in hand, on a block or the air)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Block b = a.length > 3 ? block(p, a, 1) : null;
      ItemStack hand = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
      new PlayerInteractEvent(p, b == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, hand, b, b == null ? null : BlockFace.UP).callEvent();
    });
    verb("bucket", "bucket <name> empty|fill <x> <y> <z>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Block b = block(p, a, 2);
      boolean fill = a[1].equalsIgnoreCase("fill");
      Material bucket = fill ? Material.BUCKET : Material.WATER_BUCKET;
      boolean ok = fill
          ? new PlayerBucketFillEvent(p, b, b.getRelative(BlockFace.DOWN), BlockFace.UP, bucket, new ItemStack(bucket)).callEvent()
          : new PlayerBucketEmptyEvent(p, b, b.getRelative(BlockFace.DOWN), BlockFace.UP, bucket, new ItemStack(bucket)).callEvent();
      if (ok) b.setType(fill ? Material.AIR : Material.WATER);
    });
    verb("interact", "interact <name> <player|entity type>   (right click on it)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Entity t = target(s, p, a[1]);
      if (t instanceof StandInMob.Stand stand) {
        new PlayerArmorStandManipulateEvent(p, stand, p.getInventory().getItemInMainHand(), null).callEvent();
      } else if (new PlayerInteractAtEntityEvent(p, t).callEvent()) {
        new PlayerInteractEntityEvent(p, t).callEvent();
      }
    });
    verb("hit", "hit <name> <player|entity type> [damage]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Entity t = target(s, p, a[1]);
      double dmg = a.length > 2 ? Double.parseDouble(a[2]) : 1;
      if (t instanceof Hanging h) {
        if (new HangingBreakByEntityEvent(h, p, HangingBreakEvent.RemoveCause.ENTITY).callEvent()) h.remove();
      } else if (t instanceof Vehicle v) {
        new VehicleDamageEvent(v, p, dmg).callEvent();
      } else if (t instanceof StandInPlayer victim) {
        damage(victim, new EntityDamageByEntityEvent(p, victim, EntityDamageEvent.DamageCause.ENTITY_ATTACK, dmg));
      } else {
        // Only the event is called, so the mob keeps its health; a server would apply the damage
        // unless cancelled.
        new EntityDamageByEntityEvent(p, t, EntityDamageEvent.DamageCause.ENTITY_ATTACK, dmg).callEvent();
      }
    });
    verb("crouch", "crouch <name> [off]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      boolean on = a.length < 2 || !a[1].equalsIgnoreCase("off");
      // Only the event is called; the player's sneaking state is left as it was, which a server
      // would change unless cancelled.
      new PlayerToggleSneakEvent(p, on).callEvent();
    });
    verb("jump", "jump <name>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      new PlayerJumpEvent(p, p.getLocation(), p.getLocation().add(0, 1, 0)).callEvent();
    });
    verb("look", "look <name> <pitch> [yaw]   (-90 is straight up)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Location to = p.getLocation();
      to.setPitch(Float.parseFloat(a[1]));
      if (a.length > 2) to.setYaw(Float.parseFloat(a[2]));
      if (new PlayerMoveEvent(p, p.getLocation(), to).callEvent()) p.location = to;
    });
    verb("sit", "sit <name> [off]   (on a new boat)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      if (a.length > 1 && a[1].equalsIgnoreCase("off")) p.leaveVehicle();
      else p.ride((StandInEntity) target(s, p, "oak_boat"));
    });
    verb("sprint", "sprint <name> [off]", (s, a) -> new PlayerToggleSprintEvent(s.player(a[0]), a.length < 2 || !a[1].equalsIgnoreCase("off")).callEvent());
    verb("sleep", "sleep <name>   (in a bed where they stand)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      // The block where they stand need not be a bed, and the player does not actually start
      // sleeping.
      new PlayerBedEnterEvent(p, p.getLocation().getBlock(), PlayerBedEnterEvent.BedEnterResult.OK).callEvent();
    });
    verb("craft", "craft <name> <material> [amount]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      ItemStack made = new ItemStack(material(a[1]), a.length > 2 ? i(a[2]) : 1);
      p.closeInventory(); // crafts in the own crafting grid
      // No ingredients are taken from the player; a server consumes them from the crafting grid.
      if (new CraftItemEvent(() -> made.clone(), p.getOpenInventory(), InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL).callEvent())
        p.getInventory().addItem(made);
    });
    verb("kill", "kill <name> <entity type>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      StandInMob m = StandInMob.of(s, a[1], p.getLocation().add(1, 0, 0));
      m.killer = p;
      m.setHealth(0);
      // The mob is never added to the world, drops nothing and gives no experience, and no kill
      // statistics are counted as on a server.
      new EntityDeathEvent(m, new ArrayList<>(), 0).callEvent();
    });
    verb("fish", "fish <name>   (catches a fish)", (s, a) ->
        new PlayerFishEvent(s.player(a[0]), null, PlayerFishEvent.State.CAUGHT_FISH).callEvent());
    verb("breed", "breed <name> <entity type>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      StandInMob m = StandInMob.of(s, a[1], p.getLocation());
      // Both parents are the same mob and no baby is added to the world.
      new EntityBreedEvent(StandInMob.of(s, a[1], p.getLocation()), m, m, p, null, 1).callEvent();
    });
    verb("trade", "trade <name>   (with a villager)", (s, a) -> new PlayerTradeEvent(s.player(a[0])).callEvent());
    verb("enchant", "enchant <name> <material>", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      // Nothing gets enchanted and no experience levels are spent; only the event is called.
      new EnchantItemEvent(p, p.getOpenInventory(), p.getLocation().getBlock(), new ItemStack(material(a[1])), 1).callEvent();
    });
    verb("advancement", "advancement <name> <key>   (e.g. story/mine_stone)", (s, a) -> {
      NamespacedKey key = NamespacedKey.minecraft(a[1]);
      new PlayerAdvancementDoneEvent(s.player(a[0]), () -> key).callEvent();
    });
    verb("drag", "drag <name> <slot>   (drags the cursor's item into a slot)", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      ItemStack cursor = p.getItemOnCursor();
      new InventoryDragEvent(p.getOpenInventory(), cursor, cursor, false, java.util.Map.of(i(a[1]), cursor)).callEvent();
    });
    verb("stat", "stat <name> <statistic> <amount> [material|entity type]", (s, a) -> {
      StandInPlayer p = s.player(a[0]);
      Statistic st = Statistic.valueOf(a[1].toUpperCase(Locale.ROOT));
      int n = i(a[2]);
      if (a.length < 4) p.setStatistic(st, p.getStatistic(st) + n);
      else if (st.getType() == Statistic.Type.ENTITY) {
        EntityType t = EntityType.valueOf(a[3].toUpperCase(Locale.ROOT));
        p.setStatistic(st, t, p.getStatistic(st, t) + n);
      } else p.setStatistic(st, material(a[3]), p.getStatistic(st, material(a[3])) + n);
    });
    verb("biome", "biome <name> <biome>   (the biome where they stand)", (s, a) ->
        s.player(a[0]).getLocation().getBlock().setBiome(Biome.valueOf(a[1].toUpperCase(Locale.ROOT))));
    verb("structure", "structure <world> <key> <x1> <y1> <z1> <x2> <y2> <z2>   (e.g. village_plains)", (s, a) ->
        ((StandInWorld) world(s, a[0])).addStructure(a[1], new BoundingBox(i(a[2]), i(a[3]), i(a[4]), i(a[5]), i(a[6]), i(a[7]))));
  }

  static World world(StandInServer s, String name) {
    World w = s.getWorld(name);
    if (w == null) throw new IllegalArgumentException("no world " + name);
    return w;
  }
}
