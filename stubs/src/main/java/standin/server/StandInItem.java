// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** An item lying on the ground. */
final class StandInItem extends StandInEntity implements Item {
    private final ItemStack stack;

    StandInItem(StandInWorld world, Location location, ItemStack stack) {
        super(world, UUID.randomUUID(), EntityType.ITEM, location);
        this.stack = stack;
    }

    @Override public ItemStack getItemStack() { return stack.clone(); }
}
