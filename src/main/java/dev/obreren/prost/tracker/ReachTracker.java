package dev.obreren.prost.tracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.GeneratedStructure;

/**
 * Progress 1 once a tracked player got there: feet at or below ({@code below}) or
 * above ({@code above}) Y {@code value}, {@code value} blocks from the start
 * ({@code distance}), in the Nether or the End ({@code dimension}), or in a
 * village ({@code structure}).
 */
final class ReachTracker extends BaseTracker {

    private final Map<UUID, Location> from = new HashMap<>();

    ReachTracker(TrackContext ctx) {
        super(ctx);
    }

    @Override
    protected void begin(List<Player> ps) {
        for (Player p : ps) from.put(p.getUniqueId(), p.getLocation());
    }

    @Override
    public void poll(List<Player> online) {
        for (Player p : online) if (tracks(p) && reached(p)) progress.put(p.getUniqueId(), 1);
    }

    private boolean reached(Player p) {
        Location at = p.getLocation();
        String v = ctx.def().value().trim();
        return switch (ctx.def().mode()) {
            case "below" -> at.getY() <= Double.parseDouble(v);
            case "above" -> at.getY() >= Double.parseDouble(v);
            case "distance" -> {
                Location f = from.get(p.getUniqueId());
                yield f != null && f.getWorld().equals(at.getWorld()) && f.distance(at) >= Double.parseDouble(v);
            }
            case "dimension" -> at.getWorld().getEnvironment()
                    == ("nether".equals(v) ? World.Environment.NETHER : World.Environment.THE_END);
            default -> village(at);
        };
    }

    private static boolean village(Location at) {
        for (GeneratedStructure s : at.getWorld().getStructures(at.getBlockX() >> 4, at.getBlockZ() >> 4))
            if (s.getStructure().key().value().startsWith("village")
                    && s.getBoundingBox().contains(at.getX(), at.getY(), at.getZ())) return true;
        return false;
    }
}
