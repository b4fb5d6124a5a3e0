// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection (the real API is not served here).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Values under '.'-separated paths; comment lists hold null for a blank line. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Object get(String path);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    boolean isConfigurationSection(String path);
    List<String> getComments(String path);
    List<String> getInlineComments(String path);
    void setComments(String path, List<String> comments);
    void setInlineComments(String path, List<String> comments);
}
