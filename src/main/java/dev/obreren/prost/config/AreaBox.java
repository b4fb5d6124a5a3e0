package dev.obreren.prost.config;

import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/** One entry of {@code excluded-areas}: a block box in a world, corners included. */
public record AreaBox(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    /** {@code {world, min: [x, y, z], max: [x, y, z]}}, corners in any order; null when unreadable. */
    public static AreaBox parse(Object entry) {
        if (!(entry instanceof Map<?, ?> m) || m.get("world") == null) return null;
        int[] a = xyz(m.get("min"));
        int[] b = xyz(m.get("max"));
        if (a == null || b == null) return null;
        return new AreaBox(String.valueOf(m.get("world")), Math.min(a[0], b[0]), Math.min(a[1], b[1]),
                Math.min(a[2], b[2]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), Math.max(a[2], b[2]));
    }

    private static int[] xyz(Object v) {
        if (!(v instanceof List<?> l) || l.size() != 3) return null;
        int[] out = new int[3];
        for (int i = 0; i < 3; i++) {
            if (!(l.get(i) instanceof Number n)) return null;
            out[i] = (int) Math.floor(n.doubleValue());
        }
        return out;
    }

    /** Whether the location lies in this box. */
    public boolean contains(Location at) {
        return at.getWorld() != null && at.getWorld().getName().equals(world)
                && at.getBlockX() >= minX && at.getBlockX() <= maxX
                && at.getBlockY() >= minY && at.getBlockY() <= maxY
                && at.getBlockZ() >= minZ && at.getBlockZ() <= maxZ;
    }
}
