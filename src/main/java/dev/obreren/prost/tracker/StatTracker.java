/*
 * Measures how far a player's Bukkit statistics have risen since the challenge began. The
 * constructor parses the def's stat names and resolves its targets into materials and entity
 * types. begin snapshots each starting player's raw values in base. Each poll reads the values
 * again, takes the rise per stat, pools the rises of stats that share a scale, and stores the sum
 * of each pool divided by its scale as progress.
 */
package dev.obreren.prost.tracker;

import dev.obreren.prost.catalogue.StatTypes;
import dev.obreren.prost.catalogue.Tags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * The rise of the def's statistics since the start, per target where a stat
 * takes one; stats of one scale are summed before they are divided by it.
 */
final class StatTracker extends BaseTracker {

    private final List<String> stats;
    private final Set<Material> materials;
    /**
     * Entity types whose names appear among the resolved targets; it stays empty when the targets
     * resolve to null.
     */
    private final List<EntityType> entities = new ArrayList<>();
    /** Each player's raw values at the start, one per stat. */
    private final Map<UUID, long[]> base = new HashMap<>();

    StatTracker(TrackContext ctx) {
        super(ctx);
        stats = StatTypes.split(ctx.def().stat());
        materials = materials(ctx.def().targets());
        List<String> names = Tags.resolveAll(ctx.def().targets());
        if (names != null) for (EntityType t : EntityType.values())
            if (names.contains(t.name())) entities.add(t);
    }

    @Override
    protected void begin(List<Player> ps) {
        for (Player p : ps) base.put(p.getUniqueId(), raw(p));
    }

    @Override
    public void poll(List<Player> online) {
        for (Player p : online) {
            long[] from = base.get(p.getUniqueId());
            // A player with no starting snapshot, such as one missing from the list given to
            // begin, is skipped instead of being measured from zero.
            if (from == null || !tracks(p)) continue;
            long[] now = raw(p);
            Map<Integer, Long> rise = new HashMap<>();
            for (int i = 0; i < now.length; i++)
                rise.merge(StatTypes.scale(stats.get(i)), now[i] - from[i], Long::sum);
            long n = 0;
            // Pooling before dividing keeps remainders: two scale-100 stats that rose by 60 and 50
            // give 110 / 100 = 1, where dividing each first would give 0.
            for (Map.Entry<Integer, Long> e : rise.entrySet()) n += e.getValue() / e.getKey();
            progress.put(p.getUniqueId(), (int) n);
        }
    }

    private long[] raw(Player p) {
        long[] out = new long[stats.size()];
        for (int i = 0; i < out.length; i++) {
            Statistic s = Statistic.valueOf(stats.get(i));
            // Each value is the stat's total over the configured targets of its kind, built in the
            // order of stats, so index i matches the same stat in the snapshot kept in base.
            out[i] = switch (StatTypes.KNOWN.get(stats.get(i))) {
                case NONE -> p.getStatistic(s);
                case MATERIAL -> materials.stream().mapToLong(m -> p.getStatistic(s, m)).sum();
                case ENTITY -> entities.stream().mapToLong(t -> p.getStatistic(s, t)).sum();
            };
        }
        return out;
    }
}
