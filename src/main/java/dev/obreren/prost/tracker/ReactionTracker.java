package dev.obreren.prost.tracker;

import dev.obreren.prost.game.Kind;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.ui.Hud;
import dev.obreren.prost.ui.Sounds;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;

/**
 * After a random wait the signal shows; then everyone does the card's mode:
 * crouch, step into water, chat, look straight up, jump, hold a target, sit
 * or eat. Doing it before the signal is a false start. In {@code freeze} mode
 * whoever still moves once the grace is over has lost.
 */
final class ReactionTracker extends BaseGame {

    /** Straight up is -90; this counts as looking up. */
    private static final float LOOK_UP = -80f;

    private final String mode;
    private final boolean freeze;
    private final Set<Material> targets;
    /** From the signal to the reaction; in freeze mode to the last move within the grace. */
    private final Map<UUID, Long> times = new HashMap<>();
    /** False starters, and in freeze mode who moved after the grace. */
    private final Set<UUID> out = new HashSet<>();
    /** Who does a lasting mode (water, look_up, hold, sit) right now. */
    private final Set<UUID> doing = new HashSet<>();
    private long signalAt, endsAt;
    private boolean signalled;

    ReactionTracker(TrackContext ctx) {
        super(ctx);
        mode = ctx.def().mode();
        freeze = "freeze".equals(mode);
        targets = materials(ctx.def().targets());
    }

    @Override
    protected void begin(List<Player> ps) {
        int s = ctx.def().seconds();
        endsAt = now() + s * 1000L;
        // The signal comes after 2 seconds up to half the card's time.
        signalAt = now() + 1000L * (2 + rnd().nextInt(Math.max(1, s / 2 - 1)));
        // Who already does it at the start has not started early.
        for (Player p : ps) if (doing(p, p.getLocation())) doing.add(p.getUniqueId());
    }

    @Override
    public void poll(List<Player> online) {
        if (!signalled && now() >= signalAt) {
            signalled = true;
            signalAt = now();
            for (Player p : online) {
                UUID id = p.getUniqueId();
                Hud.title(p, "<primary>" + Msg.str(id, "game.reaction.signal") + "</primary>",
                        "<white>" + Msg.esc(ctx.def().text(Msg.lang(id))));
                Sounds.bell(p);
            }
        }
        for (Player p : online) state(p, p.getLocation());
    }

    /**
     * A lasting mode: starting it before the signal is a false start, starting it after is the
     * reaction; one held since the start counts only once left and taken again.
     */
    private void state(Player p, Location at) {
        if (!doing(p, at)) doing.remove(p.getUniqueId());
        else if (doing.add(p.getUniqueId())) act(p);
    }

    private boolean doing(Player p, Location at) {
        return switch (mode) {
            case "water" -> at.getBlock().getType() == Material.WATER;
            case "look_up" -> at.getPitch() <= LOOK_UP;
            case "hold" -> targets.contains(p.getInventory().getItemInMainHand().getType());
            case "sit" -> p.isInsideVehicle();
            default -> false;
        };
    }

    private boolean counts(Player p) {
        return !out.contains(p.getUniqueId()) && tracks(p);
    }

    private void act(Player p) {
        if (!counts(p) || times.containsKey(p.getUniqueId())) return;
        if (signalled) {
            times.put(p.getUniqueId(), now() - signalAt);
            Sounds.success(p);
        } else {
            out.add(p.getUniqueId());
            Msg.error(p, "game.reaction.false_start");
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onReactSneak(PlayerToggleSneakEvent e) {
        if (e.isSneaking() && "crouch".equals(mode)) act(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onReactJump(PlayerJumpEvent e) {
        if ("jump".equals(mode)) act(e.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onReactEat(PlayerItemConsumeEvent e) {
        if ("eat".equals(mode)) act(e.getPlayer());
    }

    /** Chat arrives off the main thread; the reaction is taken on it. */
    @EventHandler(ignoreCancelled = true)
    public void onReactChat(AsyncChatEvent e) {
        Player p = e.getPlayer();
        if ("chat".equals(mode)) Bukkit.getScheduler().runTask(ctx.plugin(), () -> act(p));
    }

    @EventHandler(ignoreCancelled = true)
    public void onReactMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (!freeze) {
            state(p, e.getTo());
            return;
        }
        if (!signalled || !e.hasChangedPosition() || !counts(p)) return;
        long t = now() - signalAt;
        if (t < games().freezeGraceSeconds() * 1000L) {
            times.put(p.getUniqueId(), t);
        } else {
            out.add(p.getUniqueId());
            Msg.error(p, "game.reaction.moved");
        }
    }

    private boolean lost(UUID id) {
        return out.contains(id) || !freeze && !times.containsKey(id);
    }

    private long time(UUID id) {
        return times.getOrDefault(id, 0L);
    }

    @Override
    int outcome(UUID id) {
        return lost(id) || slowest(id) ? sips() : WIN;
    }

    /** In kind reaction, when nobody lost otherwise, the slowest drink - unless all were as quick. */
    private boolean slowest(UUID id) {
        if (ctx.kind() != Kind.REACTION || players.stream().anyMatch(this::lost)) return false;
        long max = players.stream().mapToLong(this::time).max().orElse(0);
        return time(id) == max && players.stream().anyMatch(o -> time(o) < max);
    }

    @Override
    public long deadline() {
        return endsAt;
    }

    @Override
    public boolean decided() {
        return players.stream().allMatch(id -> out.contains(id) || !freeze && times.containsKey(id));
    }

    @Override
    public String status(UUID viewer, UUID who) {
        String key = out.contains(who) ? freeze ? "moved" : "false_start"
                : !signalled ? "wait"
                : times.containsKey(who) ? "time"
                : freeze ? "still"
                : now() >= endsAt ? "late" : "go";
        return Msg.str(viewer, "game.reaction." + key,
                V.of("time", String.format(Locale.ROOT, "%.2f", time(who) / 1000.0)));
    }
}
