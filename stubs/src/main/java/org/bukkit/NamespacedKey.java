// Stand-in for Paper's org.bukkit.NamespacedKey (the real API is not served here).
package org.bukkit;

import java.util.Objects;
import net.kyori.adventure.key.Key;

public final class NamespacedKey implements Key {
  public static final String MINECRAFT = "minecraft";
  private final String namespace;
  private final String key;

  /**
   * Accepts any strings unchecked, while Paper throws IllegalArgumentException for disallowed
   * characters.
   */
  public NamespacedKey(String namespace, String key) {
    this.namespace = namespace;
    this.key = key;
  }

  public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

  /** "ns:key", or "key" in the minecraft namespace; null when empty. */
  public static NamespacedKey fromString(String string) {
    // Paper throws on null or empty input instead of returning null.
    if (string == null || string.isEmpty()) return null;
    int c = string.indexOf(':');
    return c < 0 ? minecraft(string) : new NamespacedKey(c == 0 ? MINECRAFT : string.substring(0, c), string.substring(c + 1));
  }

  public String getKey() { return key; }
  @Override public String namespace() { return namespace; }
  @Override public String value() { return key; }
  @Override public String asString() { return namespace + ":" + key; }
  @Override public String toString() { return asString(); }
  @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
  @Override public int hashCode() { return Objects.hash(namespace, key); }
}
