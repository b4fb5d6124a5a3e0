// Stand-in for Paper's org.bukkit.event.entity.EntityDeathEvent (the real API is not served here).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final List<ItemStack> drops;

  /**
   * droppedExp is discarded; Bukkit keeps it for getDroppedExp and setDroppedExp.
   */
  public EntityDeathEvent(LivingEntity what, List<ItemStack> drops, int droppedExp) {
    super(what);
    this.drops = drops;
  }

  @Override
  public LivingEntity getEntity() { return (LivingEntity) entity; }

  public List<ItemStack> getDrops() { return drops; }
}
