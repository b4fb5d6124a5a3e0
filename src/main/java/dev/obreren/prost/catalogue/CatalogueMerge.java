/*
 * Keeps the data folder's challenges.yml in step with the catalogue shipped in the jar across
 * updates. On first start ensure copies the shipped file. Otherwise it appends only when the
 * running version is newer than the marker's, and only the shipped entries whose since is newer
 * than the marker's and whose id the admin file lacks. The shipped file must hold one whole entry
 * per line. The merged bytes are re-parsed and checked before they are written, and the marker
 * advances only after a successful write or when nothing is missing.
 */
package dev.obreren.prost.catalogue;

import dev.obreren.prost.ProstPlugin;
import dev.obreren.prost.config.DataFiles;
import dev.obreren.prost.config.YamlErrors;
import dev.obreren.prost.meta.Versions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.Yaml;

/**
 * Adds the challenges of new releases to the end of {@code challenges.yml} without touching the existing entries.
 *
 * <p>The version whose challenges were last checked is kept in {@code .catalogue-version}.
 */
public final class CatalogueMerge {

    /** The catalogue file in the data folder. */
    public static final String FILE = "challenges.yml";

    /** Holds the version whose challenges were last checked. */
    public static final String MARKER = ".catalogue-version";

    /** Assumed when there is no marker file. */
    private static final String UNMARKED = "0.3.1";

    /**
     * Accepts an optional v, dot-separated digits and an optional hyphen suffix, such as 1.4,
     * v2.0.1 or 1.5.0-rc.1; anything else in the marker stops merging.
     */
    private static final Pattern VERSION = Pattern.compile("v?\\d+(\\.\\d+)*(-[0-9A-Za-z.-]+)?");

    private static final String UNREADABLE_HINT =
            "the file would not read any more (are its entries indented, or does it end with '...'?)";

    /**
     * One line of the shipped file: its id, its since value or null, and the raw text that is
     * appended unchanged.
     */
    private record Shipped(String id, String since, String line) {
    }

    private CatalogueMerge() {
    }

    /**
     * @return how many challenges were added
     */
    public static int ensure(ProstPlugin plugin) {
        var version = plugin.getPluginMeta().getVersion();
        // On first start the shipped file already holds every challenge, so the marker is set to
        // the running version and nothing is appended.
        if (!Files.exists(dataFile(plugin, FILE))) {
            plugin.saveResource(FILE, false);
            mark(plugin, version);
            return 0;
        }
        var seen = seen(plugin);
        // Empty means the marker was unusable, and merging waits for the admin. For example, seen
        // 1.2 with running 1.2 returns 0, while running 1.3 goes on to append.
        if (seen.isEmpty() || !Versions.newer(version, seen.get())) {
            return 0;
        }
        return append(plugin, version, seen.get());
    }

    private static int append(ProstPlugin plugin, String version, String seen) {
        byte[] content;
        Object parsed;
        try {
            content = Files.readAllBytes(dataFile(plugin, FILE));
            parsed  = DataFiles.parse(content);
        } catch (IOException | RuntimeException e) {
            // A file that does not read is left as it is.
            return 0;
        }
        // A null parse, as from an empty file, counts as no entries. Any other non-map top level
        // is left alone and the marker is not moved, so the check repeats on the next start.
        if (parsed != null && !(parsed instanceof Map)) {
            plugin.getLogger().warning(FILE + ": the top level is not a map of challenges"
                    + " - the new challenges of Prost " + version + " are added once it is");
            return 0;
        }
        Map<?, ?> admins = parsed == null ? Map.of() : (Map<?, ?>) parsed;

        List<Shipped> added;
        try {
            added = missing(shipped(plugin), admins, seen);
        } catch (IOException e) {
            plugin.getLogger().warning(FILE + ": the copy in Prost's jar is unreadable"
                    + " (" + YamlErrors.describe(e) + ") - no new challenges added");
            return 0;
        }
        // Nothing is missing, so only the marker moves. Entries with since up to this version are
        // not offered again, even if the admin later deletes them.
        if (added.isEmpty()) {
            mark(plugin, version);
            return 0;
        }

        var what = "the " + added.size() + " new challenges of Prost " + version;
        var merged = withBlock(content, version, added);
        var problem = problem(admins, merged, added.size());
        if (problem != null) {
            plugin.getLogger().warning(FILE + ": " + what + " are not added - " + problem
                    + "; they follow once the file is fixed");
            return 0;
        }

        try {
            plugin.files().writeDurably(FILE, merged);
        } catch (IOException e) {
            plugin.getLogger().warning(FILE + ": " + what
                    + " could not be added (" + YamlErrors.describe(e) + ") - they are tried again on the next start");
            return 0;
        }
        plugin.getLogger().info(FILE + ": " + added.size() + " new challenges added (Prost " + version + ")");
        // The marker is written after the file, so a crash between the two repeats the merge, and
        // missing then skips the ids already added.
        mark(plugin, version);
        return added.size();
    }

    /**
     * @return the version last seen, or empty if the marker holds none or is unreadable
     */
    private static Optional<String> seen(ProstPlugin plugin) {
        var marker = dataFile(plugin, MARKER);
        if (!Files.exists(marker)) {
            // No marker counts as UNMARKED, so every shipped entry whose since is newer than it is
            // a candidate.
            return Optional.of(UNMARKED);
        }
        try {
            var text = Files.readString(marker, StandardCharsets.UTF_8).trim();
            if (VERSION.matcher(text).matches()) {
                return Optional.of(text);
            }
            plugin.getLogger().warning(FILE + ": " + MARKER + " holds no version ('" + text
                    + "') - no new challenges added until it is fixed or deleted");
            return Optional.empty();
        } catch (IOException e) {
            plugin.getLogger().warning(FILE + ": " + MARKER + " is unreadable (" + YamlErrors.describe(e)
                    + ") - no new challenges added until it is fixed or deleted");
            return Optional.empty();
        }
    }

    private static List<Shipped> missing(List<Shipped> shipped, Map<?, ?> admins, String seen) {
        // Ids are lower-cased with Locale.ROOT on both sides, so an admin entry Zombie_Kill blocks
        // a shipped zombie_kill. Shipped entries without since are never added.
        var defined = admins.keySet().stream()
                .map(id -> String.valueOf(id).toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());
        return shipped.stream()
                .filter(s -> s.since() != null
                        && Versions.newer(s.since(), seen)
                        && !defined.contains(s.id().toLowerCase(Locale.ROOT)))
                .toList();
    }

    /**
     * Reads the catalogue shipped in the jar, one entry per line.
     */
    private static List<Shipped> shipped(ProstPlugin plugin) throws IOException {
        String text;
        try (InputStream in = plugin.getResource(FILE)) {
            if (in == null) {
                throw new IOException(FILE + " is missing");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        var yaml = new Yaml();
        var out  = new ArrayList<Shipped>();
        // Every line but blank ones and comments must be one whole entry.
        for (var line : text.lines().filter(l -> !l.isBlank() && !l.startsWith("#")).toList()) {
            // Each line is parsed on its own, so an entry spread over several lines, or a line
            // holding two keys, fails here.
            if (!(yaml.load(line) instanceof Map<?, ?> entry) || entry.size() != 1) {
                throw new IllegalStateException("the shipped " + FILE
                        + " has a line that is not one whole entry: " + line);
            }
            var only  = entry.entrySet().iterator().next();
            // since is read from the entry's own map; a non-map value or a missing key gives null,
            // which missing filters out.
            var since = only.getValue() instanceof Map<?, ?> fields ? fields.get("since") : null;
            out.add(new Shipped(String.valueOf(only.getKey()),
                    since == null ? null : String.valueOf(since), line));
        }
        return out;
    }

    /**
     * Appends a comment and the new lines, as they are in the jar.
     */
    private static byte[] withBlock(byte[] content, String version, List<Shipped> added) {
        var text    = new String(content, StandardCharsets.UTF_8);
        // The appended block follows the file's line endings: CRLF if the file holds any CRLF, LF
        // otherwise.
        var newline = text.contains("\r\n") ? "\r\n" : "\n";
        var block   = new StringBuilder();
        // A file without a final newline gets one first.
        if (!text.isEmpty() && !text.endsWith("\n")) {
            block.append(newline);
        }
        // For example, content ending in 'a: {}' without a newline, with version 1.3, gets a
        // newline, a blank line, the comment '# added by Prost 1.3' and then each new line.
        block.append(newline).append("# added by Prost ").append(version).append(newline);
        for (var s : added) {
            block.append(s.line()).append(newline);
        }
        var tail = block.toString().getBytes(StandardCharsets.UTF_8);
        // The original bytes are copied untouched and the block only goes after them, so existing
        // entries keep their exact bytes.
        var out  = Arrays.copyOf(content, content.length + tail.length);
        System.arraycopy(tail, 0, out, content.length, tail.length);
        return out;
    }

    /**
     * @return why the merged file is unusable, or null if it is fine
     */
    private static String problem(Map<?, ?> admins, byte[] merged, int added) {
        Object after;
        try {
            after = DataFiles.parse(merged);
        } catch (IOException | RuntimeException e) {
            return UNREADABLE_HINT;
        }
        if (after instanceof Map<?, ?> entries) {
            // Every existing entry must read the same as before.
            for (var e : admins.entrySet()) {
                // Values are compared as parsed, so an existing last entry that would swallow the
                // appended lines, as a keep-chomping block scalar can, is caught here.
                if (!Objects.equals(entries.get(e.getKey()), e.getValue())) {
                    return "your entry '" + e.getKey() + "' would change"
                            + " (a text kept with |+ or >+?)";
                }
            }
            // For example, 10 existing entries plus 3 added must parse as 13; any other count
            // means an appended key clashed or lines were absorbed.
            return entries.size() == admins.size() + added ? null : "the number of entries would change";
        }
        return UNREADABLE_HINT;
    }

    private static void mark(ProstPlugin plugin, String version) {
        try {
            plugin.files().writeDurably(MARKER, (version + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning(MARKER + " not saved (" + YamlErrors.describe(e)
                    + ") - a new challenge you delete from " + FILE + " before the next start comes back then");
        }
    }

    private static Path dataFile(ProstPlugin plugin, String name) {
        return plugin.getDataFolder().toPath().resolve(name);
    }
}
