/*
 * Turns the parsed YAML of challenges.yml into checked challenge definitions. CatalogueParser
 * builds them, and CatalogueRules then checks each one against the server's Bukkit materials,
 * entity types and statistics. Every rejected entry is logged as a warning and dropped, and find
 * looks up the resulting immutable list by id.
 */
package dev.obreren.prost.catalogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.EntityType;

/**
 * Loads the challenge catalogue.
 */
public final class Catalogue {

    /** Checks names against Bukkit. */
    static final CatalogueRules.Names BUKKIT = new CatalogueRules.Names() {
        @Override
        public boolean material(String n) {
            return Material.getMaterial(n) != null;
        }

        // valueOf throws IllegalArgumentException for an unknown constant, which becomes false; it
        // does no case folding, so the name must match the constant exactly.
        @Override
        public boolean entity(String n) {
            try {
                EntityType.valueOf(n);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        @Override
        public boolean statistic(String n) {
            try {
                Statistic.valueOf(n);
                return true;
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }

        @Override
        public boolean item(String n) {
            // Needs both a known material and one that can exist as an item, so a material that is
            // only a block fails here even though it passes material.
            var material = Material.getMaterial(n);
            return material != null && material.isItem();
        }

        @Override
        public boolean block(String n) {
            var material = Material.getMaterial(n);
            return material != null && material.isBlock();
        }
    };

    private Catalogue() {
    }

    /**
     * Logs the invalid entries and returns the valid ones.
     */
    public static List<ChallengeDef> load(Object yaml, Logger log) {
        // Anything other than a map at the top level, including null, is read as an empty
        // catalogue, so load then returns an empty list.
        var parsed = CatalogueParser.parse(yaml instanceof Map<?, ?> m ? m : Map.of());
        for (var problem : parsed.problems()) {
            log.warning("challenges.yml: " + problem + " - skipped");
        }
        var ok = new ArrayList<ChallengeDef>();
        for (var d : parsed.defs()) {
            var problems = CatalogueRules.validate(d, BUKKIT);
            if (problems.isEmpty()) {
                ok.add(d);
            } else {
                log.warning("challenges.yml: " + d.id()
                        + ": " + String.join("; ", problems) + " - skipped");
            }
        }
        return List.copyOf(ok);
    }

    /**
     * @return the definition with this id, or null
     */
    public static ChallengeDef find(List<ChallengeDef> all, String id) {
        // The id match ignores case, and the first match in list order wins.
        for (var d : all) {
            if (d.id().equalsIgnoreCase(id)) {
                return d;
            }
        }
        return null;
    }
}
