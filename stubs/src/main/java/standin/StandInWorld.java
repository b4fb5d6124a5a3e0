// Stand-in for Paper's world (CraftWorld): time, weather, changed blocks (AIR above y=64, STONE at or below) and loose entities.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.generator.structure.Structure;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.BoundingBox;

public final class StandInWorld implements World {
  private final StandInServer server;
  private final String name;
  private final UUID id;
  private final Environment environment;
  private final Map<List<Integer>, Material> blocks = new HashMap<>();
  private final List<Entity> entities = new ArrayList<>();
  private final Map<List<Integer>, Biome> biomes = new HashMap<>();
  private final List<GeneratedStructure> structures = new ArrayList<>();
  private long fullTime;
  private boolean storm;
  private boolean thundering;

  StandInWorld(StandInServer server, String name, Environment environment) {
    this.server = server;
    this.name = name;
    this.environment = environment;
    // The id comes from the name, so equal names give equal ids; Paper reads a random id kept in
    // the world folder.
    this.id = UUID.nameUUIDFromBytes(("World:" + name).getBytes(StandardCharsets.UTF_8));
  }

  void tick() { fullTime++; }

  /** The loose entities (dropped items, mobs made by console lines); players are kept by the server. */
  public List<Entity> entities() { return entities; }

  Material type(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), y > 64 ? Material.AIR : Material.STONE); }

  void type(int x, int y, int z, Material m) { blocks.put(List.of(x, y, z), m); }

  @Override public String getName() { return name; }
  @Override public UUID getUID() { return id; }
  @Override public Environment getEnvironment() { return environment; }
  @Override public long getTime() { return fullTime % 24000; }
  @Override public void setTime(long time) { fullTime += Math.floorMod(time - fullTime, 24000L); }
  @Override public boolean hasStorm() { return storm; }
  /**
   * Ending the storm also ends thunder in this stub, and setThundering(true) starts a storm; Paper
   * sets the two flags independently.
   */
  @Override public void setStorm(boolean hasStorm) { storm = hasStorm; if (!hasStorm) thundering = false; }
  @Override public boolean isThundering() { return thundering; }
  @Override public void setThundering(boolean thundering) { this.thundering = thundering; if (thundering) storm = true; }
  @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
  @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
  /**
   * Every chunk counts as loaded here; Paper answers false for chunks not held in memory.
   */
  @Override public boolean isChunkLoaded(int x, int z) { return true; }
  public Biome getBiome(int x, int y, int z) { return biomes.getOrDefault(List.of(x, y, z), environment == Environment.NETHER ? Biome.NETHER_WASTES : environment == Environment.THE_END ? Biome.THE_END : Biome.PLAINS); }
  public void setBiome(int x, int y, int z, Biome bio) { biomes.put(List.of(x, y, z), bio); }

  /** Places a generated structure such as "minecraft:village_plains" in this world. */
  public void addStructure(String key, BoundingBox box) {
    NamespacedKey k = NamespacedKey.fromString(key);
    Structure s = new Structure() {
      @Override public NamespacedKey getKey() { return k; }
    };
    structures.add(new GeneratedStructure() {
      @Override public BoundingBox getBoundingBox() { return box; }
      @Override public Structure getStructure() { return s; }
    });
  }

  @Override
  public Collection<GeneratedStructure> getStructures(int x, int z) {
    return structures.stream().filter(g -> {
      BoundingBox b = g.getBoundingBox();
      return b.getMinX() < (x + 1) * 16 && b.getMaxX() > x * 16 && b.getMinZ() < (z + 1) * 16 && b.getMaxZ() > z * 16;
    }).toList();
  }

  /**
   * The spawn is fixed in this stub; Paper returns the spawn stored for the world.
   */
  public Location getSpawnLocation() { return new Location(this, 0.5, 65, 0.5); }

  public List<Player> getPlayers() {
    return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
  }

  public List<Entity> getEntities() {
    List<Entity> all = new ArrayList<>(getPlayers());
    all.addAll(entities);
    return all;
  }

  @Override
  public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
    return getEntities().stream().filter(cls::isInstance).map(cls::cast).toList();
  }

  @Override
  public Item dropItem(Location location, ItemStack item) {
    StandInItem drop = new StandInItem(server, location.clone(), item);
    entities.add(drop);
    return drop;
  }

  @Override
  public String toString() { return "StandInWorld{name=" + name + "}"; }
}
