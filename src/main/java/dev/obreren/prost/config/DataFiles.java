package dev.obreren.prost.config;

import dev.obreren.prost.ProstPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.function.Consumer;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes the plugin's yaml data files. The loaders never throw: a missing file is copied from the jar, a broken one logs a warning and falls back to the
 * shipped copy (or counts as missing).
 *
 * <p>Writes go through a temporary file and a rename. `writeDurably()` additionally forces the content to disk before the rename; `writeAtomically()` does not.</p>
 *
 * <p>`config()` keeps the content of the last successfully parsed config.yml as a last-good copy and falls back to it when config.yml is unreadable - the
 * `ConfigRead` result tells the caller whether the settings came from config.yml itself.</p>
 */
public final class DataFiles {

    private final ProstPlugin plugin;

    public DataFiles(ProstPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads a data file that ships with the plugin - copied from the jar when missing; a broken file logs a warning and the shipped copy is used instead.
     */
    public Object load(String name) {
        File f = new File(plugin.getDataFolder(), name);
        if (!f.exists()) {
            // saveResource is called with replace=false and only when the file is missing, so an
            // edited user file is never overwritten by the jar copy.
            plugin.saveResource(name, false);
        }
        // Files.newBufferedReader rejects malformed UTF-8 with an IOException instead of replacing
        // the bytes, so a mis-encoded file takes the shipped-copy path.
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return yaml().load(r);
        } catch (IOException | RuntimeException e) {
            // RuntimeException covers SnakeYAML parse errors, including the duplicate-key error
            // enabled in yaml().
            plugin.getLogger().warning(name + " is unreadable (" + YamlErrors.describe(e) + ") - using the shipped copy until it is fixed");
            return shipped(name);
        }
    }

    /** Loads a data file that is not in the jar - a missing file yields null, a broken one counts as missing (warning). */
    public Object loadIfPresent(String name) {
        File f = new File(plugin.getDataFolder(), name);
        if (!f.exists()) {
            return null;
        }
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return yaml().load(r);
        } catch (IOException | RuntimeException e) {
            plugin.getLogger().warning(name + " is unreadable (" + YamlErrors.describe(e) + ") - ignored");
            return null;
        }
    }

    /** Loads a data file as a map - a result that is not a map yields an empty map. */
    public Map<?, ?> map(String name) {
        // An empty file (null), a list or a scalar at the top level all become an empty map, so
        // callers never see null.
        return load(name) instanceof Map<?, ?> m ? m : Map.of();
    }

    // ---- config.yml snapshot --------------------------------------------------------------------------------------------------------------

    public static final String CONFIG = "config.yml";
    /** Copy of the last successfully parsed config.yml - used when CONFIG is unreadable. */
    static final String LAST_GOOD_CONFIG = ".config.last-good.yml";

    /**
     * What `config()` returns: the settings (never null, an empty map at worst); `fromFile` is true exactly when they are config.yml's own.
     */
    public record ConfigRead(Map<?, ?> settings, boolean fromFile) {
    }

    /**
     * Reads the settings from `config.yml` - copied from the jar when missing. A successfully parsed config becomes the last-good copy; a broken or non-map config.yml,
     * or an empty one while a last-good copy exists, resolves to the last-good copy or else the shipped defaults (fromFile=false, one reported warning); an empty
     * config.yml without a last-good copy is treated as intentional settings.
     *
     * @param problem receives the reason text for all recoverable warnings
     */
    public ConfigRead config(Consumer<String> problem) {
        File f = new File(plugin.getDataFolder(), CONFIG);
        if (!f.exists()) {
            plugin.saveResource(CONFIG, false);
        }
        final byte[] content;
        final Object parsed;
        try {
            // The bytes are read once and kept, so the last-good copy holds exactly the content
            // that parsed, not a second read that may differ.
            content = Files.readAllBytes(f.toPath());
            parsed = parse(content);
        } catch (IOException | RuntimeException e) {
            // Undecodable UTF-8 or broken YAML
            return lastGood(CONFIG + " is unreadable (" + YamlErrors.describe(e) + ")", problem);
        }
        // This check must come before the Map check: an empty map is also a Map and would
        // otherwise overwrite a good last-good copy with empty settings.
        if (empty(parsed)) {
            // An empty config.yml counts as intentional only when no last-good copy exists
            return Files.exists(lastGoodCopy()) ? lastGood(CONFIG + " is empty", problem) : new ConfigRead(Map.of(), true);
        }
        if (parsed instanceof Map<?, ?> settings) {
            // Reached only for a non-empty map; a failed save just logs, and this read still
            // counts as fromFile=true.
            keepAsLastGood(content);
            return new ConfigRead(settings, true);
        }
        return lastGood(CONFIG + " is unreadable (" + NOT_A_MAP + ")", problem);
    }

    private static final String NOT_A_MAP = "the top level is not a map of settings";

    /**
     * A file check on config.yml: true when it is missing, when it parses to something other than empty settings, or when it is empty and no last-good copy exists.
     * False when it cannot be parsed or is empty while a last-good copy exists.
     */
    public boolean configMayGrow() {
        File f = new File(plugin.getDataFolder(), CONFIG);
        if (!f.exists()) {
            return true;
        }
        if (YamlMerge.unparseable(f)) {
            return false;
        }
        try {
            // Uses the same empty rule as config(): an empty file counts only while no last-good
            // copy exists.
            return !empty(parse(Files.readAllBytes(f.toPath())))
                    || !Files.exists(lastGoodCopy());
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static boolean empty(Object parsed) {
        // SnakeYAML yields null for an empty or comment-only document; `{}` yields an empty map,
        // and both count as empty.
        return parsed == null || parsed instanceof Map<?, ?> m && m.isEmpty();
    }

    /** The fallback when config.yml is unreadable: last-good copy → shipped defaults, each with a reported warning. */
    private ConfigRead lastGood(String what, Consumer<String> problem) {
        // Reasons are appended so one warning carries both problems, e.g. "config.yml is empty,
        // and .config.last-good.yml is unreadable (...) - using the shipped defaults until it is
        // fixed".
        String trouble = what;
        Path copy = lastGoodCopy();
        if (Files.exists(copy)) {
            String copyError;
            try {
                // The copy is parsed as strictly as config.yml; a copy whose top level is not a
                // map is unusable too.
                if (parse(Files.readAllBytes(copy)) instanceof Map<?, ?> settings) {
                    problem.accept(trouble + " - the last good settings from " + LAST_GOOD_CONFIG + " are in use until it is fixed");
                    return new ConfigRead(settings, false);
                }
                copyError = NOT_A_MAP;
            } catch (IOException | RuntimeException e) {
                copyError = YamlErrors.describe(e);
            }
            trouble = trouble + ", and " + LAST_GOOD_CONFIG + " is unreadable (" + copyError + ")";
        }
        // No usable last-good copy: fall back to the defaults shipped in the jar
        problem.accept(trouble + " - using the shipped defaults until it is fixed");
        // A missing or non-map shipped config becomes an empty map, keeping settings non-null.
        return new ConfigRead(shipped(CONFIG) instanceof Map<?, ?> settings ? settings : Map.of(), false);
    }

    private Path lastGoodCopy() {
        return dataFile(LAST_GOOD_CONFIG);
    }

    private void keepAsLastGood(byte[] content) {
        try {
            // Atomic but not forced: after a crash the copy may be older, but never half-written.
            writeAtomically(LAST_GOOD_CONFIG, content);
        } catch (IOException e) {
            plugin.getLogger().warning(LAST_GOOD_CONFIG + " not saved (" + YamlErrors.describe(e)
                    + ") - a broken " + CONFIG + " would fall back to an older copy or the shipped defaults");
        }
    }

    // ---- atomic writes --------------------------------------------------------------------------------------------------------------------

    /**
     * Writes through a temporary file and a rename, so the file holds either the old or the new content.
     */
    public void writeAtomically(String name, byte[] content) throws IOException {
        write(name, content, false);
    }

    /**
     * The {@link #writeAtomically} contract plus a `.force(true)` of the content before the rename.
     */
    public void writeDurably(String name, byte[] content) throws IOException {
        write(name, content, true);
    }

    private void write(String name, byte[] content, boolean force) throws IOException {
        Path file = dataFile(name);
        // The temporary file sits in the same directory as its target so the rename stays on one
        // file system, e.g. config.yml is written via config.yml.tmp.
        Path tmp = file.resolveSibling(name + ".tmp");
        try {
            // Creates the data folder on the very first write.
            Files.createDirectories(file.getParent());
            // TRUNCATE_EXISTING keeps a leftover .tmp from a failed earlier write from adding
            // stale trailing bytes.
            try (var out = FileChannel.open(tmp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                // a single write() may not write all bytes; keep writing the remainder
                var data = ByteBuffer.wrap(content);
                while (data.hasRemaining()) {
                    out.write(data);
                }
                if (force) {
                    out.force(true);   // force before the rename
                }
            }
            try {
                // Any IOException from here on is caught below, and the leftover .tmp is removed
                // before rethrowing.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // The file system offers no atomic move: a plain replace is the fallback.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // Remove a leftover .tmp and report whether that failed too.
            throw new IOException(YamlErrors.describe(e) + removed(tmp), e);
        }
    }

    /**
     * Loads a yaml file from the plugin directory as a raw object. A missing file yields null, undecodable bytes or broken YAML are thrown - the caller decides
     * how to report them.
     */
    public Object read(String name) throws IOException {
        Path f = dataFile(name);
        // Unlike load(), there is no fallback and nothing is logged: parse and read errors reach
        // the caller.
        return Files.exists(f) ? parse(Files.readAllBytes(f)) : null;
    }

    /// Best-effort cleanup of a leftover `.tmp` after a failed write - returns a note for the error message
    /// when the file cannot be removed, otherwise an empty string.
    private static String removed(Path tmp) {
        // deleteIfExists does not throw for a missing file, so a failure before the .tmp was
        // created adds nothing to the message.
        try {
            Files.deleteIfExists(tmp);
            return "";
        } catch (IOException e) {
            return "; " + tmp.getFileName() + " is left behind (" + YamlErrors.describe(e) + ")";
        }
    }

    private Path dataFile(String name) {
        return new File(plugin.getDataFolder(), name).toPath();
    }

    // ---- shared yaml plumbing -------------------------------------------------------------------------------------------------------------

    /**
     * Parses YAML bytes. Strict UTF-8 decoding: malformed bytes throw instead of being replaced with U+FFFD.
     */
    public static Object parse(byte[] content) throws CharacterCodingException {
        // The decoder from newDecoder() reports malformed input by default, so bad bytes raise
        // CharacterCodingException (an IOException) and never reach the parser.
        return yaml().load(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(content)).toString());
    }

    /** The shipped version for a failed live load - null when the jar has none or it cannot be read. */
    private Object shipped(String name) {
        // getResource yields null when the jar has no file of that name.
        try (var in = plugin.getResource(name)) {
            if (in == null) {
                return null;
            }
            // InputStreamReader replaces malformed bytes rather than throwing, so the shipped copy
            // is read leniently.
            return yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning("shipped " + name + " unreadable: " + YamlErrors.describe(e));
            return null;
        }
    }

    /**
     * A new Yaml instance is built for every call, so none is shared between callers.
     */
    private static Yaml yaml() {
        LoaderOptions o = new LoaderOptions();
        // duplicate keys are an error instead of silently keeping the last one
        o.setAllowDuplicateKeys(false);
        return new Yaml(o);
    }
}
