// Stand-in for Paper's org.bukkit.event.player.PlayerArmorStandManipulateEvent (the real API is not served here).
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  /**
   * Both item arguments are discarded; Bukkit keeps them for getPlayerItem and getArmorStandItem.
   */
  public PlayerArmorStandManipulateEvent(Player who, ArmorStand clickedEntity, ItemStack playerItem, ItemStack armorStandItem) {
    super(who, clickedEntity);
  }

  @Override
  public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }
}
