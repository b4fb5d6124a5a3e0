// Stand-in for Paper's org.bukkit.event.player.PlayerAdvancementDoneEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerAdvancementDoneEvent extends PlayerEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private final Advancement advancement;

  public PlayerAdvancementDoneEvent(Player who, Advancement advancement) {
    super(who);
    this.advancement = advancement;
  }

  public Advancement getAdvancement() { return advancement; }
}
