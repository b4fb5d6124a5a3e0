// Stand-in for a game client's screen: what one player (or the console) was shown, as plain text lines.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Screen {
  private final List<String> lines = new ArrayList<>();
  private final Map<BossBar, BossBar.Listener> bars = new HashMap<>();
  private final Map<String, String> links = new HashMap<>();
  private final StandInServer server;
  private final String prefix;
  private final BooleanSupplier receiving;

  Screen(StandInServer server, String prefix, BooleanSupplier receiving) {
    this.server = server;
    this.prefix = prefix;
    this.receiving = receiving;
  }

  public static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }

  /** Adds one shown line (dropped while the player is offline) and echoes it on the console. */
  public void show(String line) {
    if (!receiving.getAsBoolean()) return;
    synchronized (lines) {
      lines.add(line);
    }
    server.echo(prefix + " " + line);
  }

  /** Keeps the commands a chat message runs on click, by the text clicked (the latest message wins). */
  void links(Component c) {
    if (c.clickEvent() != null && c.clickEvent().action() == ClickEvent.Action.RUN_COMMAND) links.put(plain(c), c.clickEvent().value());
    c.children().forEach(this::links);
  }

  /** The command the chat text {@code label} runs on click, or null. */
  public String link(String label) { return links.get(label); }

  public List<String> lines() {
    synchronized (lines) {
      return List.copyOf(lines);
    }
  }

  public void clear() {
    synchronized (lines) {
      lines.clear();
    }
  }

  void bar(BossBar bar, Component name, float progress) {
    show("[bossbar] " + plain(name) + " (progress " + String.format(Locale.ROOT, "%.2f", progress) + ")");
  }

  void showBar(BossBar bar) {
    if (bars.containsKey(bar)) return;
    BossBar.Listener l = new BossBar.Listener() {
      @Override
      public void bossBarNameChanged(BossBar b, Component oldName, Component newName) { bar(b, newName, b.progress()); }

      @Override
      public void bossBarProgressChanged(BossBar b, float oldProgress, float newProgress) { bar(b, b.name(), newProgress); }
    };
    bars.put(bar, l);
    bar.addListener(l);
    bar(bar, bar.name(), bar.progress());
  }

  void hideBar(BossBar bar) {
    BossBar.Listener l = bars.remove(bar);
    if (l == null) return;
    bar.removeListener(l);
    show("[bossbar-] " + plain(bar.name()));
  }
}
