// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection (the real API is not served here).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Values under '.'-separated paths; comment lists hold null for a blank line. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean contains(String path, boolean ignoreDefault);
    boolean isSet(String path);
    Object get(String path);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    void addDefault(String path, Object value);
    boolean isConfigurationSection(String path);
    ConfigurationSection getConfigurationSection(String path);
    boolean isString(String path);
    String getString(String path);
    String getString(String path, String def);
    boolean getBoolean(String path, boolean def);
    List<String> getComments(String path);
    List<String> getInlineComments(String path);
    void setComments(String path, List<String> comments);
    void setInlineComments(String path, List<String> comments);
}
