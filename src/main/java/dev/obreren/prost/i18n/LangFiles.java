package dev.obreren.prost.i18n;

import dev.obreren.prost.config.YamlErrors;
import dev.obreren.prost.config.YamlMerge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads the plugin's {@code lang/*.yml} files and merges English from the jar.
 *
 * <p>Missing keys are taken <em>into</em> each shipped file, and per key the
 * fallback chain applies — player language, default language, {@code en}, key
 * string. The jar copy of {@code en.yml} lies under the English file on disk,
 * so every English key has a text.
 *
 * <p>The filename is the language code. Files are scanned by {@code .yml}
 * suffix ({@link YamlConfiguration#getKeys(boolean)} flattens the keys with
 * dots). All shapes the flattening collapses are refused, never guessed: a
 * section where English has a plain text, a plain text where English has a
 * section, and anything but strings and string lists.
 */
public final class LangFiles {

    /** The languages shipped as files; each is taken key-wise into the disk
     *  file (other languages are left untouched). */
    static final List<String> SHIPPED = List.of("en", "de");

    private static final String FOLDER = "lang";
    private static final String SUFFIX = ".yml";
    private static final String FALLBACK = Lang.FALLBACK;

    /** Hashes of old jar texts per key: updating replaces an unedited former
     *  default after the text changed. */
    private static final Map<String, Set<String>> FORMER_DEFAULTS =
            Map.of("update.available", Set.of(
                    "dfd28471194f84080e8f96700c9a5166fc0d3f054afc28b517d9b88b6c2ab197",
                    "d2d84b2afdc0a620095eb2d69b37a497f2d4c22d68996194ac6a541aac474d33"));

    /** One lang file: text keys plus which dotted paths are sections and which
     *  hold something other than text. */
    private record Parsed(String file, Map<String, Object> texts, Set<String> sections, Set<String> notText) {}

    private LangFiles() {}

    /**
     * Reads the plugin's {@code lang/} folder, merges English from the jar, and
     * warns via {@code plugin} about every shape mismatch against English (that
     * key renders English) and a {@code language.default} without its own file.
     */
    public static Lang load(JavaPlugin plugin, String defaultLanguage) {
        // Shipped languages upgrade themselves key-wise, skipping unreadable
        // disk files (loaded as-is -> warning + English fallback).
        for (String code : SHIPPED) {
            String path = FOLDER + "/" + code + SUFFIX;
            // Only a disk file that parses is merged. An unparseable one stays as it is and is
            // reported by read below.
            if (!YamlMerge.unparseable(new File(plugin.getDataFolder(), path))) {
                YamlMerge.ensure(plugin, path, FORMER_DEFAULTS);
            }
        }
        return read(new File(plugin.getDataFolder(), FOLDER), defaultLanguage, shippedEnglish(plugin), plugin.getLogger()::warning);
    }

    /**
     * The disk-scanning core without jar English: reads every {@code .yml}
     * directly in {@code dir} and warns into {@code warn}.
     */
    static Lang read(File dir, String defaultLanguage, Consumer<String> warn) {
        return read(dir, defaultLanguage, Map.of(), warn);
    }

    /**
     * @param shippedEnglish English texts from the jar; they count as English
     *                       keys for the mismatch warnings and lie under the
     *                       English file on disk; may be empty.
     */
    static Lang read(File dir, String defaultLanguage, Map<String, Object> shippedEnglish, Consumer<String> warn) {
        // Sorted by code, so the mismatch warnings come out in a stable order.
        Map<String, Parsed> parsed = new TreeMap<>();
        // listFiles returns null when the folder is missing or cannot be listed, which counts as
        // no files. Subfolders are not searched.
        File[] found = dir.listFiles((d, name) -> name.endsWith(SUFFIX));
        for (File f : found == null ? new File[0] : found) {
            String file = FOLDER + "/" + f.getName();
            YamlConfiguration y = new YamlConfiguration();
            try {
                y.load(f);
            } catch (IOException | InvalidConfigurationException | RuntimeException e) {
                warn.accept(file + " is unreadable (" + YamlErrors.describe(e) + ") - English is used instead");
                continue; // drop the file; English fills every key
            }
            // The code is the lowercased filename without .yml, e.g. DE.yml -> de.
            String code = f.getName().substring(0, f.getName().length() - SUFFIX.length()).toLowerCase(Locale.ROOT);
            parsed.put(code, parse(file, y));
        }

        // Jar keys count as English too, so the shape checks still work when en.yml on disk is
        // missing or unreadable.
        Set<String> englishTexts = new HashSet<>(shippedEnglish.keySet());
        Parsed english = parsed.get(FALLBACK);
        if (english != null) {
            englishTexts.addAll(english.texts().keySet());
        }
        // Needed to catch a plain text sitting where English has a section.
        Set<String> englishSections = parents(englishTexts);
        Map<String, Map<String, Object>> files = new TreeMap<>();
        parsed.forEach((code, p) -> {
            // This only reports. Flagged section and non-text keys are already absent from texts.
            // A text where English has a section is never looked up under English's deeper keys,
            // so those keys fall back.
            warnMismatches(p, englishTexts, englishSections, warn);
            files.put(code, p.texts());
        });

        // Gap-fill: English under whatever the file defines.
        if (!shippedEnglish.isEmpty()) {
            Map<String, Object> en = new HashMap<>(shippedEnglish);
            // Disk entries are put last, so an edited English text overrides the jar copy.
            en.putAll(files.getOrDefault(FALLBACK, Map.of()));
            files.put(FALLBACK, Map.copyOf(en));
        }

        String def = defaultLanguage;
        // en is exempt: without any en table, lookups still end at the key string.
        if (!files.containsKey(def) && !def.equals(FALLBACK)) {
            warn.accept("language.default '" + def + "' has no readable " + FOLDER + "/" + def + SUFFIX + " - using " + FALLBACK);
            def = FALLBACK;
        }
        return new Lang(Map.copyOf(files), def, warn);
    }

    /** Groups one file's keys into text entries, section paths and the rest. */
    private static Parsed parse(String file, ConfigurationSection s) {
        Map<String, Object> texts = new HashMap<>();
        Set<String> sections = new HashSet<>();
        Set<String> notText = new HashSet<>();
        // deep=true flattens nested keys into dotted paths
        for (String key : s.getKeys(true)) {
            Object v = s.get(key);
            // Sections are checked first, so a section path never lands in texts.
            if (s.isConfigurationSection(key)) { sections.add(key); continue; }
            if (v instanceof String ||
                (v instanceof List<?> l && l.stream().allMatch(x -> x instanceof String))) {
                texts.put(key, v);
            } else {
                notText.add(key); // numbers, booleans, non-string lists
            }
        }
        return new Parsed(file, Map.copyOf(texts), sections, notText);
    }

    /** Warns per file about shape mismatches against English; the key then
     *  renders English. */
    private static void warnMismatches(Parsed p, Set<String> englishTexts,
            Set<String> englishSections, Consumer<String> warn) {
        Set<String> bad = new TreeSet<>(p.notText()); // numbers etc.
        for (String key : p.sections()) {
            if (englishTexts.contains(key)) bad.add(key); // section where En has a text
        }
        for (String key : p.texts().keySet()) {
            if (englishSections.contains(key)) bad.add(key); // text where En has a section
        }
        if (!bad.isEmpty()) {
            warn.accept(p.file() + ": English is used for " + String.join(", ", bad)
                    + " (not text, or a section where English has a text, or the other way round)");
        }
    }

    /** Every dotted ancestor of the keys ({@code a.b.c} -> {@code a}, {@code a.b}). */
    private static Set<String> parents(Set<String> keys) {
        Set<String> out = new HashSet<>();
        for (String key : keys) {
            // dot > 0 skips a leading dot, so no empty parent is added. For a.b.c the dots at 1
            // and 3 give a and a.b.
            for (int dot = key.indexOf('.'); dot > 0; dot = key.indexOf('.', dot + 1)) {
                out.add(key.substring(0, dot));
            }
        }
        return out;
    }

    /** English texts from the jar; a missing or unreadable copy means a broken jar. */
    private static Map<String, Object> shippedEnglish(JavaPlugin plugin) {
        String path = FOLDER + "/" + FALLBACK + SUFFIX;
        InputStream in = plugin.getResource(path);
        // English is the last real tier, so a jar without it fails the load instead of showing
        // keys everywhere.
        if (in == null) {
            throw new IllegalStateException(path + " is missing from the plugin jar");
        }
        // The charset is fixed to UTF-8 so the result does not depend on the platform default.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            YamlConfiguration y = new YamlConfiguration();
            y.load(reader);
            return parse(path, y).texts();
        } catch (IOException | InvalidConfigurationException e) {
            throw new IllegalStateException(path + " in the plugin jar is unreadable", e);
        }
    }
}
