// Stand-in for Paper's io.papermc.paper.event.player.AbstractChatEvent (the real API is not served here).
package io.papermc.paper.event.player;

import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public abstract class AbstractChatEvent extends PlayerEvent implements Cancellable {
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final Set<Audience> viewers;
  private final Component message;

  /**
   * Drops originalMessage, which Paper keeps for originalMessage(), and has no message(Component)
   * setter as Paper does.
   */
  AbstractChatEvent(boolean async, Player player, Set<Audience> viewers, Component message, Component originalMessage) {
    super(player, async);
    this.viewers = viewers;
    this.message = message;
  }

  public final Set<Audience> viewers() { return viewers; }
  public final Component message() { return message; }
}
