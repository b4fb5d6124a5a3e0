package dev.obreren.prost.game;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.config.YamlErrors;
import dev.obreren.prost.i18n.Msg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Remembers where the players of a build contest tour were - written to returns.yml - and brings them
 * back there. While a player returns and lands, they are sheltered: they take no damage and cannot
 * change the world.
 */
public final class Returns implements Listener {

    /**
     * Kept in the plugin's data folder; setAside builds the path the same way, so both must name
     * the same file.
     */
    private static final String FILE = "returns.yml";

    /** The key listing the players who are still landing. */
    private static final String LANDING = "landing";

    /** How long a player who stands on something stays sheltered after returning or landing. */
    private static final long RETURN_GRACE_MS = 3000;

    /** The longest a landing lasts, and the shelter while it lasts. */
    private static final long LANDING_MAX_MS = 30_000;

    /** Time between retries of a failed return. */
    private static final long RETRY_MS = 5_000;

    /** How long a failed return is retried before it is left to the next join. */
    private static final long RETRY_WINDOW_MS = 60_000;

    /** A shelter that lasts until the player is back. */
    private static final long UNTIL_BACK = Long.MAX_VALUE;

    private static final String HEADER =
            "# Prost: where each player of a build contest tour goes back to - written by the plugin\n";

    /**
     * A pending retry: nextAt is the earliest next try, endsAt closes the minute, and errorLogged
     * keeps later stack traces of that minute out of the log.
     */
    private record Retry(long nextAt, long endsAt, boolean errorLogged) {}

    record Home(String world, double x, double y, double z, float yaw, float pitch) {
        static Home of(Location at) {
            return new Home(at.getWorld().getName(), at.getX(), at.getY(), at.getZ(),
                            at.getYaw(), at.getPitch());
        }

        Location in(World w) {
            return new Location(w, x, y, z, yaw, pitch);
        }

        /**
         * Yaw and pitch are stored as doubles; decode accepts any Number and narrows them back
         * with floatValue.
         */
        Map<String, Object> encode() {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("world", world);
            out.put("x", x);
            out.put("y", y);
            out.put("z", z);
            out.put("yaw", (double) yaw);
            out.put("pitch", (double) pitch);
            return out;
        }

        /** null if the entry is not recognisable. */
        static Home decode(Object o) {
            // All six keys must be present with the right types. One missing or mistyped key
            // rejects the whole entry, rather than moving the player to a partial point.
            if (o instanceof Map<?, ?> m
                    && m.get("world") instanceof String w
                    && m.get("x") instanceof Number x && m.get("y") instanceof Number y
                    && m.get("z") instanceof Number z
                    && m.get("yaw") instanceof Number yaw && m.get("pitch") instanceof Number pitch) {
                return new Home(w, x.doubleValue(), y.doubleValue(), z.doubleValue(),
                        yaw.floatValue(), pitch.floatValue());
            }
            return null;
        }

        /** Rounded coordinates for the log. */
        @Override
        public String toString() {
            // Rounded for reading only, so 12.6 shows as 13. Never parse this back.
            return world + " " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z);
        }
    }

    private final ProstPlugin plugin;
    private final Map<UUID, Home> homes = new LinkedHashMap<>();
    /** Until when a player is sheltered, in plugin time. */
    private final Map<UUID, Long> sheltered = new HashMap<>();
    /** When a player's landing started. */
    private final Map<UUID, Long> landing = new HashMap<>();
    /** Pending retries of failed returns. */
    private final Map<UUID, Retry> retries = new HashMap<>();
    /** Who had their minute of retries and is still not back. */
    private final Set<UUID> triesOver = new HashSet<>();

    public Returns(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads returns.yml. An entry whose id or location is not recognisable is skipped; a file that
     * cannot be read at all is set aside.
     */
    public void load() {
        Object parsed;
        try {
            parsed = plugin.files().read(FILE);
        } catch (IOException | RuntimeException e) {
            setAside(YamlErrors.describe(e));
            return;
        }
        if (parsed == null) return; // a fresh server, or no remembered event
        if (!(parsed instanceof Map<?, ?> saved)) { setAside("the top level is not a map of players"); return; }
        saved.forEach((key, value) -> {
            // The landing list shares the top level with the player ids, so it is kept out of the
            // home loop.
            if (LANDING.equals(key)) return;
            Home home = Home.decode(value);
            UUID id = uuid(String.valueOf(key));
            if (id == null || home == null) {
                plugin.getLogger().warning(FILE + ": the entry " + key + " is incomplete - skipped");
                return;
            }
            homes.put(id, home);
        });
        // This runs only after every home is loaded, because loadLanding skips players who also
        // have a home.
        if (saved.containsKey(LANDING)) loadLanding(saved.get(LANDING));
    }

    private void loadLanding(Object value) {
        if (!(value instanceof List<?> ids)) {
            plugin.getLogger().warning(FILE + ": " + LANDING + " is not a list of player ids - skipped");
            return;
        }
        for (Object entry : ids) {
            UUID id = uuid(String.valueOf(entry));
            if (id == null) {
                plugin.getLogger()
                        .warning(FILE + ": " + LANDING + " lists " + entry + ", which is not a player id - skipped");
                continue;
            }
            if (homes.containsKey(id)) continue; // a way back is more than a landing
            landing.put(id, plugin.now());
        }
    }

    /** Moves an unreadable returns.yml aside so that the next save does not overwrite it. */
    private void setAside(String problem) {
        Path file = new File(plugin.getDataFolder(), FILE).toPath();
        Path aside = file.resolveSibling(FILE + ".broken");
        // Earlier broken copies are kept: the first is returns.yml.broken, then .broken.2,
        // .broken.3 and so on.
        for (int n = 2; Files.exists(aside); n++) aside = file.resolveSibling(FILE + ".broken." + n);
        try {
            Files.move(file, aside);
            plugin.getLogger().warning(FILE + " is unreadable (" + problem + ") - moved to "
                    + aside.getFileName() + ", nobody is brought back from it; to use it, stop the server,"
                    + " fix it, rename it to " + FILE + " and start again");
        } catch (IOException e) {
            plugin.getLogger().warning(FILE + " is unreadable (" + problem + ") and could not be moved"
                    + " aside (" + YamlErrors.describe(e) + ") - copy it somewhere else now, the next build contest"
                    + " tour replaces it");
        }
    }

    private static UUID uuid(String s) {
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Remembers where the given players are and saves at once. Only after a successful save are they
     * sheltered until they are back.
     * @return whether it was saved - on failure nothing changed.
     */
    public boolean remember(Map<UUID, Location> where) {
        // Snapshots for undoing. A failed save must leave memory matching the file, or a later
        // save would write points that were never promised.
        Map<UUID, Home> before = new LinkedHashMap<>(homes);
        Map<UUID, Long> landingBefore = new HashMap<>(landing);
        where.forEach((playerId, at) -> homes.put(playerId, Home.of(at)));
        // A new point replaces any landing left over for the same player.
        landing.keySet().removeAll(where.keySet());
        if (!save(" - the tour only names the builds, nobody is moved")) {
            homes.clear();
            homes.putAll(before);
            // Entries removed above come back. Entries that were never removed are simply written
            // again.
            landing.putAll(landingBefore);
            return false;
        }
        // Shelter until back is granted only once the point is on disk, so nobody is sheltered
        // without a saved way home.
        for (UUID id : where.keySet()) {
            sheltered.put(id, UNTIL_BACK);
            // A fresh point starts a fresh minute of retries, so old retry state is cleared.
            retries.remove(id);
            triesOver.remove(id);
        }
        return true;
    }

    /** Ends landings that are over, and retries failed returns. */
    public void tick() {
        // Cheap exit for the common tick with nothing pending.
        if (landing.isEmpty() && retries.isEmpty()) return;
        if (endLandings()) save(" - a player who has landed may be sheltered again for a moment on joining after a restart");
        retryReturns();
    }

    /** @return whether any landing ended, so the file must be written. */
    private boolean endLandings() {
        boolean ended = false;
        for (var it = landing.entrySet().iterator(); it.hasNext(); ) {
            var started = it.next();
            Player p = Bukkit.getPlayer(started.getKey());
            // An offline player's landing stays open; it is restarted by arrive on their next
            // join.
            if (p == null || !endLanding(p, plugin.now() - started.getValue())) continue;
            it.remove();
            ended = true;
        }
        return ended;
    }

    /**
     * A landing ends when it has lasted too long, when the player stands on something (a short grace
     * follows), or when they fly after the grace time (the shelter ends).
     * @return whether the landing is over.
     */
    private boolean endLanding(Player p, long since) {
        UUID id = p.getUniqueId();
        // No shelter change is needed here: the landing shelter was set to start plus
        // LANDING_MAX_MS, so it runs out at about the same moment.
        if (since >= LANDING_MAX_MS) return true;
        if (standsOnSomething(p)) {
            sheltered.put(id, plugin.now() + RETURN_GRACE_MS);
            return true;
        }
        // Flying before the grace has passed does not count, since a player may still be dropping
        // after the teleport.
        if (p.isFlying() && since >= RETURN_GRACE_MS) {
            sheltered.remove(id);
            return true;
        }
        return false;
    }

    /** The minute is over: the return is left to the next join. */
    private void giveUp(Player p) {
        endMinute(p.getUniqueId());
        Msg.tell(p, "game.vote.return_later");
    }

    /** Ends the minute of retries; the return is tried again on the next join. */
    private void endMinute(UUID id) {
        // Only a player who actually had a pending minute is marked as done, so a repeated call
        // changes nothing.
        if (retries.remove(id) == null) return;
        triesOver.add(id);
        endShelter(id);
    }

    private void retryReturns() {
        long now = plugin.now();
        // This iterates a copy, because giveUp and bringBack add to and remove from retries during
        // the loop.
        for (var e : Map.copyOf(retries).entrySet()) {
            UUID id = e.getKey();
            Retry retry = e.getValue();
            Player p = Bukkit.getPlayer(id);
            if (p == null) {
                if (now >= retry.endsAt()) endMinute(id); // the minute ends while they are offline too
                continue;
            }
            if (p.isDead()) continue; // the respawn brings them back
            try {
                if (now >= retry.endsAt()) giveUp(p);
                else if (now >= retry.nextAt() && !p.isInsideVehicle()) {
                    // nextAt moves forward before the attempt. A failure inside bringBack then
                    // finds this pending entry and keeps the minute's end instead of opening a new
                    // minute. With RETRY_MS 5000 and RETRY_WINDOW_MS 60000, that is at most about
                    // 12 tries.
                    retries.put(id, new Retry(now + RETRY_MS, retry.endsAt(), retry.errorLogged()));
                    bringBack(p);
                }
            } catch (RuntimeException ex) {
                // one faulty player must not stop the other retries
                plugin.getLogger().log(Level.WARNING, p.getName() + "'s return could not be tried again", ex);
            }
        }
    }

    /** Whether a way back is remembered for the player. */
    public boolean remembers(UUID id) {
        return homes.containsKey(id);
    }

    /** On joining: brings a remembered player back, or restarts a landing left over from before. */
    public void arrive(Player p) {
        UUID id = p.getUniqueId();
        // A remembered point wins over a landing, matching loadLanding.
        if (remembers(id)) bringBack(p);
        else if (landing.containsKey(id)) {
            long now = plugin.now();
            // The landing restarts from the join, not from when it was first saved.
            landing.put(id, now);
            sheltered.put(id, now + LANDING_MAX_MS);
        }
    }

    /**
     * Brings a player back and saves if their way back was forgotten.
     * @return whether the player was brought back.
     */
    public boolean bringBack(Player p) {
        int before = homes.size();
        boolean moved = moveBackOrRetry(p);
        // Homes only shrink through forget, so a smaller count means a point was used up or
        // dropped and the file must follow.
        saveIfFewer(before);
        return moved;
    }

    /** Brings all given players back and saves once. */
    public void bringBackAll(Collection<Player> ps) {
        int before = homes.size();
        // Each failure is caught per player, so one bad player does not stop the rest from being
        // brought back.
        for (Player p : ps) {
            try {
                moveBackOrRetry(p);
            } catch (RuntimeException e) {
                warn(p.getName() + " could not be brought back from the tour - their way back is kept", e);
            }
        }
        saveIfFewer(before);
    }

    /** @return whether the player was brought back. */
    private boolean moveBackOrRetry(Player p) {
        try {
            return moveBack(p);
        } catch (RuntimeException e) {
            // If the point is already forgotten, the move itself succeeded and only something
            // after it, such as the message, threw.
            if (remembers(p.getUniqueId())) retry(p, p.getName() + " could not be brought back from the tour", e);
            else warn(p.getName() + " is back from the tour, but telling them failed", e);
            return false;
        }
    }

    /**
     * Moves a player to their remembered point. A world that is not loaded means a retry; a world that
     * no longer exists drops the point.
     */
    private boolean moveBack(Player p) {
        UUID id = p.getUniqueId();
        Home home = homes.get(id);
        // dead players are brought back by the respawn
        if (home == null || p.isDead()) {
            endShelter(id);
            return false;
        }
        // Fire and freeze are cleared even when the move fails, since the player stays sheltered
        // until back.
        extinguish(p);
        World world = Bukkit.getWorld(home.world());
        if (world == null) {
            if (dropIfGone(p, home)) return false;
            retry(p, notLoaded(p, home));
            return false;
        }
        // Dismounting and dropping passengers come first, so that neither a vehicle nor riders
        // hold the teleport back.
        p.leaveVehicle();
        p.eject();
        if (!p.teleport(home.in(world))) {
            // the teleport was refused
            retry(p, p.getName() + " could not be moved back to " + home);
            return false;
        }
        returned(p, standsOnSomething(p));
        return true;
    }

    /** A failed return: retried for a minute while the player stays sheltered, then left to the next join. */
    private void retry(Player p, String failure) {
        retry(p, failure, null);
    }

    /** Only the first error of a minute is logged with its stack trace. */
    private void retry(Player p, String failure, RuntimeException error) {
        UUID id = p.getUniqueId();
        Retry pending = retries.get(id);
        // A disabled plugin gets no more ticks, so a minute of retries would never run.
        if (!plugin.isEnabled()) leaveToTheJoin(p, failure, error); // no tick will retry it
        else if (minuteOver(id, pending)) { endMinute(id); leaveToTheJoin(p, failure, error); }
        else if (pending == null) {
            long now = plugin.now();
            sheltered.put(id, UNTIL_BACK);
            retries.put(id, new Retry(now + RETRY_MS, now + RETRY_WINDOW_MS, error != null));
            warn(failure + " - tried again for a minute, then when they join", error);
            Msg.tell(p, "game.vote.return_retry");
        } else {
            if (error != null && !pending.errorLogged()) {
                retries.put(id, new Retry(pending.nextAt(), pending.endsAt(), true));
                warn(failure + " - tried again until the minute is over, then when they join", error);
            }
            if (!shelteredUntilBack(id)) {
                sheltered.put(id, UNTIL_BACK);
                Msg.tell(p, "game.vote.return_retry");
            }
        }
    }

    private boolean minuteOver(UUID id, Retry pending) {
        // This reads as triesOver, or (pending and now past endsAt).
        return triesOver.contains(id) || pending != null && plugin.now() >= pending.endsAt();
    }

    private void leaveToTheJoin(Player p, String failure, RuntimeException error) {
        warn(failure + " - tried again when they join", error);
        Msg.tell(p, "game.vote.return_later");
    }

    private void warn(String what, RuntimeException e) {
        plugin.getLogger().log(Level.WARNING, what, e);
    }

    /** Finishes a return: a player who stands gets a short grace, one still in the air lands. */
    private void returned(Player p, boolean standing) {
        UUID id = p.getUniqueId();
        // forget removes only the until-back shelter, so the timed shelter set next survives it.
        forget(id);
        // This drops fall distance gathered before the teleport, so it cannot hurt the player on
        // landing after the shelter ends.
        p.setFallDistance(0);
        if (standing) {
            sheltered.put(id, plugin.now() + RETURN_GRACE_MS);
        } else {
            // Where the player will come down is unknown, so they are sheltered for the longest
            // landing.
            sheltered.put(id, plugin.now() + LANDING_MAX_MS);
            landing.put(id, plugin.now());
        }
        Msg.tell(p, "game.vote.returned");
    }

    /** Whether the player climbs, rides, stands in water or on a solid block. */
    private static boolean standsOnSomething(Player p) {
        if (p.isClimbing() || p.isInsideVehicle()) return true;
        Location feet = p.getLocation();
        // an unloaded chunk counts as not standing
        if (!feet.isChunkLoaded()) return false;
        // This checks 0.1 below the feet, so a player standing exactly on a block top still
        // counts. Water at the feet counts as support.
        return isWater(feet.getBlock()) || feet.clone().subtract(0, 0.1, 0).getBlock().getType().isSolid();
    }

    private static boolean isWater(Block b) {
        return b.getType() == Material.WATER || b.getBlockData() instanceof Waterlogged w && w.isWaterlogged();
    }

    /** Ends a shelter that was to last until the player is back; timed shelters run on. */
    private void endShelter(UUID id) {
        // This removes the entry only if it still holds UNTIL_BACK; a grace or landing deadline
        // stays in place.
        sheltered.remove(id, UNTIL_BACK);
    }

    private boolean shelteredUntilBack(UUID id) {
        // Because of the 0 default, a player with no shelter counts as not sheltered until back.
        return sheltered.getOrDefault(id, 0L) == UNTIL_BACK;
    }

    private static void extinguish(Player p) {
        p.setFireTicks(0);
        p.setFreezeTicks(0);
    }

    /** Forgets the remembered point and everything about its return. */
    private void forget(UUID id) {
        endShelter(id);
        retries.remove(id);
        triesOver.remove(id);
        homes.remove(id);
    }

    private void saveIfFewer(int before) {
        if (homes.size() < before) save(" - a player who is back may be moved there again on joining after a restart");
    }

    /**
     * Drops the point of a player whose world no longer exists.
     * @return whether it was dropped.
     */
    private boolean dropIfGone(Player p, Home home) {
        // A world folder that is still on disk but not loaded means a retry, not a drop.
        if (new File(Bukkit.getWorldContainer(), home.world()).isDirectory()) return false;
        forget(p.getUniqueId());
        plugin.getLogger().warning(p.getName() + "'s way back leads to " + home + ", but the world "
                + home.world() + " no longer exists - dropped");
        Msg.tell(p, "game.vote.return_gone");
        return true;
    }

    private static String notLoaded(Player p, Home home) {
        return p.getName() + "'s way back leads to " + home + ", but the world " + home.world() + " is not loaded";
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        arrive(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // the shelter until back ends; the retries go on
        UUID id = e.getPlayer().getUniqueId();
        // An offline player cannot be harmed, and a shelter until back would never end. Without
        // pending retries, nothing about the shelter changes here.
        if (retries.containsKey(id)) endShelter(id);
    }

    /**
     * Respawns a remembered player at their point. If their world is not loaded, the return is left to
     * the next join.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        UUID id = p.getUniqueId();
        int before = homes.size();
        Home home = homes.get(id);
        World world = home == null ? null : Bukkit.getWorld(home.world());
        if (world != null) {
            extinguish(p);
            e.setRespawnLocation(home.in(world));
            // The respawn point may be in the air, so the player lands rather than getting only
            // the short grace.
            returned(p, false);
        } else if (home != null && !dropIfGone(p, home)) {
            // The failure ends the minute at once; the next join tries again.
            endMinute(id);
            leaveToTheJoin(p, notLoaded(p, home), null);
        }
        saveIfFewer(before);
    }

    /** @return whether the player is sheltered - expired entries are cleaned up in doing so. */
    private boolean shelters(UUID id) {
        Long until = sheltered.get(id);
        if (until == null) return false;
        // UNTIL_BACK is Long.MAX_VALUE, so plugin.now() is always below it and that shelter never
        // expires here.
        if (plugin.now() < until) return true;
        // Expired entries are cleared here lazily; nothing else sweeps them.
        sheltered.remove(id);
        return false;
    }

    /** Whether the cause is a sheltered player or a projectile shot by one. */
    private boolean sheltersCause(Entity cause) {
        // An arrow shot by a sheltered player is blocked as if the player struck the hit.
        if (cause instanceof Projectile shot && shot.getShooter() instanceof Player shooter) {
            return shelters(shooter.getUniqueId());
        }
        return cause instanceof Player p && shelters(p.getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player p && shelters(p.getUniqueId())) {
            e.setCancelled(true);
        }
    }

    // Sheltered players cannot harm entities, hangings or vehicles.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent e) {
        if (sheltersCause(e.getDamager())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHangingBreak(HangingBreakByEntityEvent e) {
        if (sheltersCause(e.getRemover())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onVehicleDamage(VehicleDamageEvent e) {
        if (sheltersCause(e.getAttacker())) e.setCancelled(true);
    }

    // Nor change the world.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBucket(PlayerBucketEmptyEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    /** Denies using the clicked block and the item in hand, without cancelling the event. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onUse(PlayerInteractEvent e) {
        if (!shelters(e.getPlayer().getUniqueId())) return;
        e.setUseInteractedBlock(Event.Result.DENY);
        e.setUseItemInHand(Event.Result.DENY);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUseEntity(PlayerInteractEntityEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUseEntityAt(PlayerInteractAtEntityEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onArmorStand(PlayerArmorStandManipulateEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrop(PlayerDropItemEvent e) {
        if (shelters(e.getPlayer().getUniqueId())) e.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent e) {
        if (e.getEntity() instanceof Player p && shelters(p.getUniqueId())) {
            e.setCancelled(true);
        }
    }

    /**
     * Writes returns.yml whole: the remembered points and the players still landing.
     * @return whether it was saved.
     */
    private boolean save(String consequence) {
        // The whole file is rebuilt from memory, so anything dropped from memory also leaves the
        // file.
        Map<String, Object> out = new LinkedHashMap<>();
        homes.forEach((id, home) -> out.put(id.toString(), home.encode()));
        // The landing key is written only when the list has entries; load treats a missing key as
        // no landings.
        if (!landing.isEmpty()) out.put(LANDING, landing.keySet().stream().map(UUID::toString).toList());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            plugin.files().writeDurably(FILE,
                    (HEADER + new Yaml(options).dump(out)).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            plugin.getLogger().warning(FILE + " not saved (" + YamlErrors.describe(e) + ")" + consequence);
            return false;
        }
    }
}
