/*
 * Runs the resources from src/main/resources through the plugin's own parsers and collects every
 * warning in one list that must stay empty. challenges.yml must be one card per line, each with a
 * since field, and all lines must load. config.yml must parse to PluginConfig.DEFAULTS. The German
 * file must carry the same keys as the English one outside commands., and its command aliases must
 * pass Subcommands.
 */
package dev.obreren.prost.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.catalogue.Catalogue;
import dev.obreren.prost.command.Subcommands;
import dev.obreren.prost.config.PluginConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** The files shipped in the jar pass the plug-in's own parsers without a warning. */
class ShippedFilesTest {

    /**
     * A relative path, so the tests must run from the project root.
     */
    private static final Path RES = Path.of("src/main/resources");

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> warnings = new ArrayList<>();

    @Test
    void challengesLoadWholeOneEntryPerLine() throws IOException {
        // Blank and comment lines are skipped. Every other line must parse on its own as a one-key
        // map whose value is a map holding since.
        List<String> lines = Files.readAllLines(RES.resolve("challenges.yml")).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).toList();
        for (String line : lines) {
            assertTrue(new Yaml().load(line) instanceof Map<?, ?> m && m.size() == 1
                    && m.values().iterator().next() instanceof Map<?, ?> f && f.get("since") != null, line);
        }
        // Parent handlers are off, so the catalogue's log records go only into warnings.
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { warnings.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // As many cards as lines, so none was dropped.
        assertEquals(lines.size(), Catalogue.load(yaml("challenges.yml"), log).size());
        assertEquals(List.of(), warnings);
    }

    @Test
    void configHoldsTheDefaults() throws IOException {
        assertEquals(PluginConfig.DEFAULTS, PluginConfig.parse((Map<?, ?>) yaml("config.yml"), warnings::add));
        assertEquals(List.of(), warnings);
    }

    @Test
    void germanMatchesEnglishAndItsCommandNamesHold() throws IOException {
        Lang lang = LangFiles.read(RES.resolve("lang").toFile(), "de", warnings::add);
        Subcommands.of(Map.of("de", lang.aliases("de")), warnings::add);
        assertEquals(List.of(), warnings);
        Set<String> de = keys(yaml("lang/de.yml"), "");
        // Keys under commands. are left out of the comparison; the German aliases were checked
        // above.
        de.removeIf(k -> k.startsWith("commands."));
        assertEquals(keys(yaml("lang/en.yml"), ""), de);
    }

    private static Object yaml(String name) throws IOException {
        return new Yaml().load(Files.readString(RES.resolve(name)));
    }

    /**
     * Flattens nested maps into sorted dotted paths. For {a: {b: 1, c: 2}}, the key a gets path
     * "a.", then b and c give "a.b" and "a.c". A non-map leaf returns its path as a single key.
     */
    private static Set<String> keys(Object node, String path) {
        Set<String> out = new TreeSet<>();
        if (!(node instanceof Map<?, ?> m)) return Set.of(path);
        m.forEach((k, v) -> out.addAll(keys(v, path + k + (v instanceof Map ? "." : ""))));
        return out;
    }
}
