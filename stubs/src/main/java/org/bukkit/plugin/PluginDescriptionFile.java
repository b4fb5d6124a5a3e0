// Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile (the real API is not served here).
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile implements PluginMeta {
  private final String name;
  private final String version;
  private final String main;
  private final List<Permission> permissions = new ArrayList<>();
  private final List<String> authors = new ArrayList<>();

  public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
    Map<?, ?> map;
    try {
      map = new Yaml().load(stream);
    } catch (RuntimeException e) {
      throw new InvalidDescriptionException(e, "Invalid plugin.yml");
    }
    if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
      throw new InvalidDescriptionException("plugin.yml needs name, main and version");
    }
    // The name is not checked here, unlike Bukkit, which rejects names with characters other than
    // letters, digits, spaces, underscores, dots and hyphens.
    name = map.get("name").toString();
    version = map.get("version").toString();
    main = map.get("main").toString();
    if (map.get("author") != null) authors.add(map.get("author").toString());
    if (map.get("authors") instanceof List<?> l) l.forEach(a -> authors.add(a.toString()));
    if (map.get("permissions") instanceof Map<?, ?> perms) {
      for (Map.Entry<?, ?> e : perms.entrySet()) {
        Map<?, ?> p = e.getValue() instanceof Map<?, ?> m ? m : Map.of();
        // An unknown default falls back to op here, whereas Bukkit rejects the plugin.yml as
        // invalid.
        PermissionDefault def = p.get("default") == null ? null : PermissionDefault.getByName(p.get("default").toString());
        permissions.add(new Permission(e.getKey().toString(), def));
      }
    }
  }

  public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
    name = pluginName;
    version = pluginVersion;
    main = mainClass;
  }

  public String getName() { return name; }
  @Override
  public String getVersion() { return version; }
  public String getMain() { return main; }
  @Override
  public List<String> getAuthors() { return authors; }
  public List<Permission> getPermissions() { return permissions; }
  public String getFullName() { return name + " v" + version; }
}
