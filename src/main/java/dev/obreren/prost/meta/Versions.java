package dev.obreren.prost.meta;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Compares version strings and picks the newest release from GitHub's list.
 */
public final class Versions {

    private Versions() {}

    /** Whether {@code candidate} is newer than {@code current}. */
    public static boolean newer(String candidate, String current) {
        return compare(candidate, current) > 0;
    }

    /** Whether {@code version} is {@code minimum} or a newer one. */
    public static boolean atLeast(String version, String minimum) {
        return compare(version, minimum) >= 0;
    }

    static int compare(String a, String b) {
        int[] x = numbers(a);
        int[] y = numbers(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts and non-digit parts both count as 0, so "1.2" equals "1.2.0".
            int c = Integer.compare(i < x.length ? x[i] : 0, i < y.length ? y[i] : 0);
            if (c != 0) return c;
        }
        // Numbers equal: a plain release comes after any suffixed one; the
        // suffix's letters are not read.
        return Boolean.compare(!suffixed(a), !suffixed(b));
    }

    private static String bare(String v) {
        // Drops one leading v or V after trimming: " v1.4 " becomes "1.4".
        return v.trim().replaceFirst("^[vV]", "");
    }

    private static boolean suffixed(String v) {
        return bare(v).contains("-");
    }

    private static int[] numbers(String v) {
        String core = bare(v);
        int dash = core.indexOf('-');
        // Only the part before the first dash is numbered: "2.0.1-rc.3" gives 2, 0, 1.
        String[] parts = (dash < 0 ? core : core.substring(0, dash)).split("\\.");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A digit run too large for an int makes parseInt throw NumberFormatException.
            out[i] = parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
        }
        return out;
    }

    /**
     * From GitHub's list of releases, the newest tag that is neither a draft
     * nor a prerelease, or {@code null} if there is none.
     */
    public static String latestRelease(String json) {
        String latest = null;
        // A body that is not a JSON array makes Gson throw; answer catches that as a
        // RuntimeException.
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject release = e.getAsJsonObject();
            if (flag(release, "draft") || flag(release, "prerelease")
                    || !release.has("tag_name")) {
                continue;
            }
            // The returned tag is stripped of its leading v, e.g. "v1.4" is returned as "1.4".
            String version = bare(release.get("tag_name").getAsString());
            // Of two equal versions the first one listed is kept.
            if (latest == null || newer(version, latest)) latest = version;
        }
        return latest;
    }

    private static boolean flag(JsonObject release, String key) {
        // A missing flag counts as false.
        return release.has(key) && release.get(key).getAsBoolean();
    }
}
