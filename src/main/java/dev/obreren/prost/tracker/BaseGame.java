package dev.obreren.prost.tracker;

import dev.obreren.prost.config.GameConfig;
import dev.obreren.prost.i18n.Msg;
import dev.obreren.prost.reward.Reward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * What the games reaction, potato and luck share: the cancel rule, dropped
 * players, a verdict from each player's outcome and a result line of all players.
 */
abstract class BaseGame extends BaseTracker implements GameTracker {

    /** The outcome of a winner; 0 spares, a positive outcome is the sips to drink. */
    static final int WIN = -1;

    BaseGame(TrackContext ctx) {
        super(ctx);
    }

    /** {@link #WIN}, 0, or the sips the player drinks. */
    abstract int outcome(UUID id);

    /** The reward a winner gets instead of the standard grant, or null. */
    Reward prize(UUID id) {
        return null;
    }

    /** How the result line reads a player; their status unless a game words it otherwise. */
    String line(UUID viewer, UUID id) {
        return status(viewer, id);
    }

    @Override
    public Verdict verdict() {
        Map<UUID, Integer> drinks = new LinkedHashMap<>();
        List<UUID> winners = new ArrayList<>();
        Map<UUID, Reward> forced = new HashMap<>();
        for (UUID id : players) {
            int o = outcome(id);
            if (o > 0) drinks.put(id, o);
            if (o == WIN) {
                winners.add(id);
                Reward r = prize(id);
                if (r != null) forced.put(id, r);
            }
        }
        return new Verdict(drinks, winners, forced);
    }

    @Override
    public String cancelKey() {
        return players.size() < ctx.kind().minPlayers ? "game.too_few" : null;
    }

    @Override
    public void dropped(UUID id) {
        players.remove(id);
    }

    @Override
    public boolean reopen(Player p) {
        return false;
    }

    @Override
    public String result(UUID viewer) {
        StringJoiner j = new StringJoiner(" <dark_gray>· ");
        for (UUID id : players) j.add("<white>" + Msg.esc(name(id)) + " <gray>" + line(viewer, id));
        return j.toString();
    }

    long now() { return ctx.plugin().now(); }
    Random rnd() { return ctx.plugin().random(); }
    GameConfig.Games games() { return ctx.plugin().cfg().games(); }
    int sips() { return ctx.def().sips(); }
}
