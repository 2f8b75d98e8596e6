// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

final class StandInFirework extends StandInEntity implements Firework {
    private FireworkMeta meta = (FireworkMeta) new ItemStack(Material.FIREWORK_ROCKET).getItemMeta();

    StandInFirework(StandInWorld world, Location location) {
        super(world, UUID.randomUUID(), EntityType.FIREWORK_ROCKET, location);
    }

    @Override public FireworkMeta getFireworkMeta() { return meta.clone(); }
    @Override public void setFireworkMeta(FireworkMeta meta) { this.meta = meta.clone(); }

    /** Explodes at once: the rocket is gone. */
    @Override public void detonate() { remove(); }
}
