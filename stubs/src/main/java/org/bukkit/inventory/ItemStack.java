// Stand-in for Paper's org.bukkit.inventory.ItemStack (the real API is not served here).
package org.bukkit.inventory;

import java.util.Objects;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
  private final Material type;
  private int amount;
  private ItemMeta meta;

  public ItemStack(Material type) { this(type, 1); }

  public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

  public Material getType() { return type; }
  public int getAmount() { return amount; }
  public void setAmount(int amount) { this.amount = amount; }
  /**
   * This is fixed at 64, unlike Paper, where it depends on the item, such as 16 for snowballs.
   */
  public int getMaxStackSize() { return 64; }
  public boolean isEmpty() { return type == null || type == Material.AIR || amount <= 0; }
  public boolean hasItemMeta() { return meta != null; }

  /** A copy, as in Paper: changes count once given back through setItemMeta. */
  public ItemMeta getItemMeta() { return meta == null ? StandInItemMeta.of(type) : meta.clone(); }

  /**
   * This always returns true here, while Paper returns false when the meta does not suit the
   * item's material.
   */
  public boolean setItemMeta(ItemMeta itemMeta) {
    meta = itemMeta == null ? null : itemMeta.clone();
    return true;
  }

  public boolean editMeta(Consumer<? super ItemMeta> consumer) { return editMeta(ItemMeta.class, consumer); }

  public <M extends ItemMeta> boolean editMeta(Class<M> metaClass, Consumer<? super M> consumer) {
    ItemMeta m = getItemMeta();
    if (!metaClass.isInstance(m)) return false;
    consumer.accept(metaClass.cast(m));
    return setItemMeta(m);
  }

  public boolean isSimilar(ItemStack o) {
    return o != null && o.type == type && Objects.equals(meta, o.meta);
  }

  @Override
  public ItemStack clone() {
    try {
      ItemStack c = (ItemStack) super.clone();
      if (meta != null) c.meta = meta.clone();
      return c;
    } catch (CloneNotSupportedException e) {
      throw new Error(e);
    }
  }

  @Override
  public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }

  @Override
  public int hashCode() { return Objects.hash(type, amount, meta); }

  @Override
  public String toString() { return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}"; }
}
