package dev.obreren.prost.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Three rules, because settings files outlive the code that wrote them:
 *
 * <ul>
 *   <li><b>missing settings are added</b> - when an update brings a new setting,
 *       the file gets it with its shipped default and comment, while every
 *       existing value stays untouched;</li>
 *   <li><b>untouched old defaults are renewed</b> - when the shipped text of a
 *       message changes, every installation that never edited that line gets the
 *       new text; edited lines are never touched;</li>
 *   <li><b>broken files are kept</b> - an unreadable file stays on disk untouched,
 *       the problem is reported, and the missing parts fall back to shipped
 *       defaults until it is fixed.</li>
 * </ul>
 */
public final class YamlMerge {

    private YamlMerge() {
    }

    /** Whether {@code f} exists but cannot be parsed as YAML. */
    public static boolean unparseable(File f) {
        // A missing file counts as readable, because ensure creates it from the shipped copy.
        if (!f.exists()) return false;
        try {
            new YamlConfiguration().load(f);
            return false;
        } catch (IOException | InvalidConfigurationException | RuntimeException e) {
            return true;
        }
    }

    /** Appends settings this version knows but the file lacks - shorthand for
     *  {@link #ensure} without renewed defaults. */
    public static boolean ensure(JavaPlugin plugin, String path) {
        return ensure(plugin, path, Map.of());
    }

    /**
     * Makes {@code path} exist, and appends every known setting it lacks (with its
     * shipped default and comment above). Existing values are never touched.
     *
     * <p>With {@code formerDefaults}, a line that still carries an old version's
     * shipped text is renewed to this version's wording, because it was never
     * edited by hand.
     *
     * @param formerDefaults key -> SHA-256 hashes of every earlier version's shipped
     *                       string at that key
     * @return true if the file was written (created or appended/renewed to)
     */
    public static boolean ensure(JavaPlugin plugin, String path, Map<String, Set<String>> formerDefaults) {
        File file = new File(plugin.getDataFolder(), path);
        if (!file.exists()) {
            // The file does not exist, so nothing is overwritten. It receives the shipped text
            // with its comments, which a save would not keep.
            plugin.saveResource(path, false); // comments included, straight from the jar
            return true;
        }
        try (InputStream in = plugin.getResource(path)) {
            // With no shipped copy in the jar there is nothing to compare against, so the file
            // stays as it is.
            if (in == null) return false;
            YamlConfiguration shipped = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            YamlConfiguration user = new YamlConfiguration();
            // A broken file throws here, before anything is written, so it stays on disk untouched
            // and the catch below reports it.
            user.load(file);

            boolean appended = appendMissing(user, shipped);
            List<String> renewed = renewFormerDefaults(user, shipped, formerDefaults);
            // Nothing changed, so the file is not rewritten and the user's own layout is kept.
            if (!appended && renewed.isEmpty()) return false;

            user.save(file);
            if (appended) {
                plugin.getLogger().info(path + ": new settings added with their defaults");
            }
            if (!renewed.isEmpty()) {
                plugin.getLogger().info(path + ": " + String.join(", ", renewed)
                        + " still had an older version's text - now this version's");
            }
            return true;
        } catch (IOException | InvalidConfigurationException | RuntimeException e) {
            plugin.getLogger().warning(path + " could not be updated (" + YamlErrors.describe(e)
                    + ") - fix the file; defaults apply to anything missing");
            return false;
        }
    }

    /** Adds every shipped leaf path that {@code user} lacks. */
    static boolean appendMissing(YamlConfiguration user, YamlConfiguration shipped) {
        boolean changed = false;
        // Deep keys include sections as well. Only leaves are copied, because set creates any
        // missing sections on the way.
        for (String key : shipped.getKeys(true)) {
            if (shipped.isConfigurationSection(key)) continue;
            // Passing true ignores defaults, so only values actually present in the file count as
            // existing.
            if (user.contains(key, true)) continue;
            // a parent that holds a plain value blocks the insert
            if (blockedByValue(user, key)) continue;
            // which parents are about to be created, so their shipped comments
            // survive the section creation
            String newSection = firstMissingParent(user, key);
            user.set(key, shipped.get(key));
            user.setComments(key, shipped.getComments(key));
            if (newSection != null) {
                user.setComments(newSection, shipped.getComments(newSection));
            }
            changed = true;
        }
        return changed;
    }

    /** Replaces every untouched former default with this version's text. An
     *  untouched default is one the file still carries verbatim, proven by a hash
     *  of a known earlier shipped string - edited lines never match. */
    static List<String> renewFormerDefaults(YamlConfiguration user, YamlConfiguration shipped,
                                            Map<String, Set<String>> former) {
        List<String> renewed = new ArrayList<>();
        // The keys are sorted so the renewed list, and the log line built from it, has a stable
        // order.
        for (Map.Entry<String, Set<String>> e : new TreeMap<>(former).entrySet()) {
            String key = e.getKey();
            // Only string values are renewed. A key that is missing or is not a string on either
            // side is skipped.
            if (!user.isString(key) || !shipped.isString(key)) continue;
            if (!e.getValue().contains(sha256(user.getString(key)))) continue;
            user.set(key, shipped.getString(key));
            renewed.add(key);
        }
        return renewed;
    }

    static String sha256(String text) {
        try {
            // This gives lowercase hex, 64 characters long, so the former-default hashes must be
            // written in the same form.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // mandatory in every JVM
        }
    }

    /** True when some ancestor exists in {@code user} but is not a section - the
     *  key could never be inserted there. */
    private static boolean blockedByValue(YamlConfiguration user, String key) {
        // This walks the parents from deepest to shallowest. For "a.b.c" it checks "a.b" and then
        // "a".
        for (int dot = key.lastIndexOf('.'); dot > 0; dot = key.lastIndexOf('.', dot - 1)) {
            String parent = key.substring(0, dot);
            if (user.contains(parent, true) && !user.isConfigurationSection(parent)) return true;
        }
        return false;
    }

    /** The shallowest missing ancestor of {@code key} - the section created by
     *  {@link YamlConfiguration#set} - or {@code null} if all exist. */
    private static String firstMissingParent(YamlConfiguration user, String key) {
        String missing = null;
        for (int dot = key.lastIndexOf('.'); dot > 0; dot = key.lastIndexOf('.', dot - 1)) {
            String parent = key.substring(0, dot);
            // The last parent assigned is the shallowest missing one. For "a.b.c" with only "a.b"
            // absent it returns "a.b"; with "a" absent it returns "a".
            if (!user.contains(parent, true)) missing = parent;
        }
        return missing;
    }
}
