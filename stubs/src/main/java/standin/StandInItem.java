// Stand-in for Paper's item entity (CraftItem): an item stack lying in a world.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInItem extends StandInEntity implements Item {
  private final ItemStack stack;

  StandInItem(StandInServer server, Location at, ItemStack stack) {
    super(server, UUID.randomUUID(), EntityType.ITEM, at);
    this.stack = stack.clone();
  }

  @Override public ItemStack getItemStack() { return stack.clone(); }
}
