// Stand-in for the client side of Adventure's Audience: a player or the console that keeps what it was shown.
package standin;

import java.util.List;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.chat.ChatType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

public interface Viewer extends Audience {
  Screen screen();

  /** What was shown, in order: "[chat] ..", "[title] t | s", "[actionbar] ..", "[bossbar] name (progress 0.50)", "[bossbar-] name", "[menu] title", "[slot N] name", "[menu-closed]", "[sound] KEY". */
  default List<String> shown() { return screen().lines(); }

  default void clearShown() { screen().clear(); }

  default boolean saw(String part) { return shown().stream().anyMatch(l -> l.contains(part)); }

  @Override
  default void sendMessage(Component message) {
    screen().show("[chat] " + Screen.plain(message));
    screen().links(message);
  }

  @Override
  default void sendMessage(Identity source, Component message, MessageType type) { sendMessage(message); }

  @Override
  default void sendMessage(Component message, ChatType.Bound boundChatType) { sendMessage(message); }

  @Override
  default void sendActionBar(Component message) { screen().show("[actionbar] " + Screen.plain(message)); }

  @Override
  default void showTitle(Title title) { screen().show("[title] " + Screen.plain(title.title()) + " | " + Screen.plain(title.subtitle())); }

  @Override
  default void showBossBar(BossBar bar) { screen().showBar(bar); }

  @Override
  default void hideBossBar(BossBar bar) { screen().hideBar(bar); }

  @Override
  default void playSound(Sound sound) { screen().show("[sound] " + sound.name().asString()); }

  @Override
  default void playSound(Sound sound, double x, double y, double z) { playSound(sound); }

  @Override
  default void playSound(Sound sound, Sound.Emitter emitter) { playSound(sound); }
}
