// Stand-in for Paper's org.bukkit.configuration.file.YamlConfigurationOptions (the real API is not served here).
package org.bukkit.configuration.file;

import java.util.List;

/** How a {@link YamlConfiguration} saves: defaults copied or not, and its header lines. */
public class YamlConfigurationOptions {
    private boolean copyDefaults;
    /** The comment lines above the first key; null is a blank line. */
    List<String> header = List.of();

    protected YamlConfigurationOptions(YamlConfiguration configuration) {}

    public boolean copyDefaults() { return copyDefaults; }

    public YamlConfigurationOptions copyDefaults(boolean value) { copyDefaults = value; return this; }

    public YamlConfigurationOptions header(String value) {
        header = value == null ? List.of() : List.of(value.split("\n"));
        return this;
    }
}
