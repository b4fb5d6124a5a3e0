// Stand-in for Paper's org.bukkit.event.entity.PlayerDeathEvent (the real API is not served here).
package org.bukkit.event.entity;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
  public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, Component deathMessage) {
    super(player, drops, droppedExp);
  }

  @Override
  public Player getEntity() { return (Player) entity; }
}
