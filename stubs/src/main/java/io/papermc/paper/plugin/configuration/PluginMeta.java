// Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta (the real API is not served here).
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
  String getVersion();

  java.util.List<String> getAuthors();
}
