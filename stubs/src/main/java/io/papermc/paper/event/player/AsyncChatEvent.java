// Stand-in for Paper's io.papermc.paper.event.player.AsyncChatEvent (the real API is not served here).
package io.papermc.paper.event.player;

import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public final class AsyncChatEvent extends AbstractChatEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }

  /**
   * Takes no renderer or signed message, both of which Paper's constructor requires.
   */
  public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, Component message, Component originalMessage) {
    super(async, player, viewers, message, originalMessage);
  }
}
