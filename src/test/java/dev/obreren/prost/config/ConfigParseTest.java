/*
 * Feeds hand-written YAML, parsed by SnakeYAML into plain maps, to PluginConfig.parse and
 * GameConfig.parse and checks the settings that come out. Only PluginConfig.parse takes a warning
 * consumer, so GameConfig.parse is checked purely by its fallback values.
 */
package dev.obreren.prost.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obreren.prost.game.Pace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** Broken values in config.yml and game.yml warn (config.yml) and fall back to their defaults. */
class ConfigParseTest {

    private static Map<?, ?> yaml(String text) {
        return new Yaml().load(text);
    }

    @Test
    void brokenPluginSettingsWarnAndFallBack() {
        List<String> warnings = new ArrayList<>();
        PluginConfig c = PluginConfig.parse(yaml("""
                language: {default: DEUTSCH, per-player: 'false'}
                commands: {aliases: [Drinks, drinks, prost, 'two words', cheers]}
                worlds: world
                excluded-areas: [{world: world, min: [0, 0, 0], max: [1, 1, 1]}, {world: world}]
                dimensions: {nether: off, end: maybe}
                afk: {minutes: -3, use-essentials: please}
                storage: {type: Postgres, table-prefix: ' x', mysql: {port: '3307'}}
                metrics: 1
                """), warnings::add);
        // Each warning starts with its key path up to the first colon, and sorting makes the check
        // independent of parse order. commands.aliases warns twice, while afk.minutes at -3 gives
        // no warning.
        assertEquals(List.of("afk.use-essentials", "commands.aliases", "commands.aliases", "dimensions.end", "excluded-areas",
                "language.default", "language.per-player", "metrics", "storage.mysql.port", "storage.table-prefix", "storage.type",
                "worlds"), warnings.stream().map(w -> w.substring(0, w.indexOf(':'))).sorted().toList());
        assertEquals("en", c.defaultLanguage());
        assertEquals(false, c.perPlayerLanguage());
        // Of the five aliases, only drinks and cheers remain: prost, the entry with a space and a
        // case variant of drinks are not kept.
        assertEquals(List.of("drinks", "cheers"), c.commandAliases());
        // A single string for worlds warns but still gives a one-world set.
        assertEquals(Set.of("world"), c.worlds());
        assertEquals(1, c.excludedAreas().size());
        // SnakeYAML reads the unquoted off as the boolean false, which is accepted as OFF without
        // a warning, while maybe falls back to AUTO.
        assertEquals(PluginConfig.DimensionMode.OFF, c.nether());
        assertEquals(PluginConfig.DimensionMode.AUTO, c.end());
        assertEquals(0, c.afkMinutes());
        assertTrue(c.useEssentials() && c.metrics());
        // The quoted port '3307' warns yet is still used as 3307. The unknown storage type and the
        // prefix with a leading space fall back to sqlite and prost_.
        assertEquals(new PluginConfig.Storage("sqlite", "localhost", 3307, "prost", "prost", "", "prost_", "useSSL=false"), c.storage());
        // An aliases key with no value yields an empty list.
        assertEquals(List.of(), PluginConfig.parse(yaml("commands: {aliases: }"), warnings::add).commandAliases());
    }

    /**
     * Out-of-range game values fall back. -1 players gives 8, and a chill window whose first bound
     * exceeds the second returns to its default pair, as does a normal window starting at 0, while
     * party's window is kept. A limit default above the max is cut to the max; in the swapped
     * case, min 50 over max 40 drops to 5 and the default 45 to 40. A roulette chance of 2 becomes
     * 0.02 while 0.5 stays, all-zero weights return to 40, 30, 20, 10, and the string 'no' leaves
     * teleport true.
     */
    @Test
    void brokenGameSettingsFallBack() {
        GameConfig g = GameConfig.parse(yaml("""
                max-players: -1
                pace: {chill: [300, 200], normal: [0, 10], party: [100, 200]}
                limit: {min: 10, max: 30, default: 50}
                roulette: {chances: {eat: 2, block: 0.5}, weights: [0, 0]}
                vote: {teleport: 'no'}
                """));
        assertEquals(8, g.maxPlayers());
        assertArrayEquals(new int[] {720, 1080}, g.pace().get(Pace.CHILL));
        assertArrayEquals(new int[] {480, 720}, g.pace().get(Pace.NORMAL));
        assertArrayEquals(new int[] {100, 200}, g.pace().get(Pace.PARTY));
        assertEquals(List.of(10, 30, 30), List.of(g.limitMin(), g.limitMax(), g.limitDefault()));
        assertEquals(List.of(0.02, 0.5), List.of(g.roulette().chances().get("eat"), g.roulette().chances().get("block")));
        assertArrayEquals(new int[] {40, 30, 20, 10}, g.roulette().weights());
        assertTrue(g.games().voteTeleport());
        GameConfig swapped = GameConfig.parse(yaml("limit: {min: 50, max: 40, default: 45}"));
        assertEquals(List.of(5, 40, 40), List.of(swapped.limitMin(), swapped.limitMax(), swapped.limitDefault()));
    }
}
