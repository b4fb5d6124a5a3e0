package dev.obreren.prost.tracker;

import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.i18n.V;
import dev.obreren.prost.ui.Hud;
import dev.obreren.prost.ui.Sounds;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

/**
 * The hot potato: its holder passes it by hitting or right-clicking another
 * player, but not straight back within {@code pass-seconds}. It goes off at a
 * hidden moment before the card's time is over; whoever holds it then drinks.
 */
final class PotatoTracker extends BaseGame {

    private UUID holder, from;
    private long passedAt, endsAt;

    PotatoTracker(TrackContext ctx) {
        super(ctx);
    }

    @Override
    protected void begin(List<Player> ps) {
        int s = ctx.def().seconds();
        endsAt = now() + 1000L * (s / 2 + rnd().nextInt(s - s / 2));
    }

    private UUID anyone() {
        return players.get(rnd().nextInt(players.size()));
    }

    /** Hands the potato from its holder to {@code to}, who got it from {@code by}. */
    private void give(UUID to, UUID by) {
        take();
        holder = to;
        from = by;
        passedAt = now();
        Player p = to == null ? null : Bukkit.getPlayer(to);
        if (p == null) return;
        p.getInventory().addItem(ctx.plugin().potatoes().make());
        Hud.title(p, "<err>" + Msg.str(to, "game.potato.got"), Msg.str(to, "game.potato.pass"));
        Sounds.bell(p);
    }

    /** Takes the potato item from its holder, who still holds it for the verdict. */
    private void take() {
        Player p = holder == null ? null : Bukkit.getPlayer(holder);
        if (p != null) ctx.plugin().potatoes().removeFrom(p);
    }

    /** Whether the hit or click was the holder's at a player; a pass straight back is refused. */
    private boolean pass(Player p, Player to) {
        UUID id = to.getUniqueId();
        if (!p.getUniqueId().equals(holder) || !players.contains(id) || !tracks(p)) return false;
        if (id.equals(from) && now() - passedAt < games().potatoPassSeconds() * 1000L) {
            Msg.error(p, "game.potato.not_back");
        } else {
            give(id, holder);
        }
        return true;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPotatoHit(EntityDamageByEntityEvent e) {
        if (e.getDamager() instanceof Player p && e.getEntity() instanceof Player to && pass(p, to)) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPotatoTouch(PlayerInteractEntityEvent e) {
        if (e.getRightClicked() instanceof Player to) pass(e.getPlayer(), to);
    }

    @Override
    public void poll(List<Player> online) {
        // Handed out after the challenge is announced, so its title is not covered.
        if (passedAt == 0 && !players.isEmpty()) give(anyone(), null);
    }

    @Override
    public void stop() {
        super.stop();
        take();
    }

    @Override
    public void dropped(UUID id) {
        super.dropped(id);
        if (id.equals(holder)) give(players.isEmpty() ? null : anyone(), null);
    }

    @Override
    int outcome(UUID id) {
        return id.equals(holder) ? sips() : WIN;
    }

    @Override
    public long deadline() {
        return endsAt;
    }

    @Override
    public boolean decided() {
        return false;
    }

    @Override
    public boolean hiddenClock() {
        return true;
    }

    @Override
    public String stakes(UUID viewer) {
        return Msg.str(viewer, "game.potato.stakes", V.mm("sips", Msg.sips(viewer, sips())));
    }

    @Override
    public String status(UUID viewer, UUID who) {
        return Msg.str(viewer, who.equals(holder) ? "game.potato.holds" : "game.potato.safe");
    }

    @Override
    public String result(UUID viewer) {
        return holder == null ? null : Msg.str(viewer, "game.potato.result", V.of("name", name(holder)));
    }
}
