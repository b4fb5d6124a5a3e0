// Stand-in for Paper's org.bukkit.event.entity.EntityBreedEvent (the real API is not served here).
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
  private static final HandlerList HANDLERS = new HandlerList();

  @Override
  public HandlerList getHandlers() { return HANDLERS; }

  public static HandlerList getHandlerList() { return HANDLERS; }
  private boolean cancelled;

  @Override
  public boolean isCancelled() { return cancelled; }

  @Override
  public void setCancelled(boolean cancel) { cancelled = cancel; }
  private final LivingEntity breeder;

  /**
   * Mother, father, bredWith and experience are discarded; Bukkit keeps them for getMother,
   * getFather, getBredWith and getExperience.
   */
  public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith, int experience) {
    super(child);
    this.breeder = breeder;
  }

  @Override
  public LivingEntity getEntity() { return (LivingEntity) entity; }

  public LivingEntity getBreeder() { return breeder; }
}
