// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/** A spawned creature: attributes, health, target and metadata; it does not move or attack by itself. */
final class StandInMob extends StandInLiving implements Mob {
    private LivingEntity target;

    StandInMob(StandInWorld world, EntityType type, Location location) {
        super(world, UUID.randomUUID(), type, location);
    }

    @Override public void setTarget(LivingEntity target) { this.target = target; }
    @Override public LivingEntity getTarget() { return target; }

    @Override
    void die() {
        health = 0;
        dead = true;
        EntityDeathEvent event = new EntityDeathEvent(this, new ArrayList<>(), killer != null ? 5 : 0);
        world.server.callEvent(event);
        for (ItemStack drop : event.getDrops()) world.dropItemNaturally(location, drop);
        remove();
    }
}
