// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/** What every entity of the world has: id, place, motion, fire, metadata. */
abstract class StandInEntity implements Entity {
    final StandInWorld world;
    final int id;
    private final UUID uuid;
    private final EntityType type;
    Location location;
    Vector velocity = new Vector();
    int fireTicks;
    float fallDistance;
    boolean dead, removed;
    private final Map<String, List<MetadataValue>> metadata = new LinkedHashMap<>();

    StandInEntity(StandInWorld world, UUID uuid, EntityType type, Location location) {
        this.world = world;
        this.id = ++world.server.lastEntityId;
        this.uuid = uuid;
        this.type = type;
        this.location = new Location(world, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override public UUID getUniqueId() { return uuid; }
    EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return world; }
    @Override public Server getServer() { return world.server; }
    @Override public Vector getVelocity() { return velocity.clone(); }
    @Override public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    @Override public void setFireTicks(int ticks) { fireTicks = ticks; }
    @Override public void setFallDistance(float distance) { fallDistance = distance; }
    @Override public boolean isDead() { return dead || removed; }
    @Override public boolean isValid() { return !dead && !removed; }

    @Override
    public boolean teleport(Location target) {
        if (target == null || target.getWorld() == null || removed) return false;
        location = target.clone();
        return true;
    }

    @Override
    public void remove() {
        removed = true;
        world.entities.remove(uuid);
    }

    // CommandSender: entities other than players see nothing and have no permissions.
    @Override public void sendMessage(String message) {}
    @Override public boolean hasPermission(String name) { return false; }
    @Override public boolean isOp() { return false; }

    @Override
    public String getName() {
        // Derived from the enum name, so WITHER_SKELETON gives "Wither skeleton"; a real server
        // gives the custom name if one is set, else the type's translated name.
        String n = type.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    // Metadata: one value per owning plug-in and key.
    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
    @Override public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    Map<String, List<MetadataValue>> metadata() { return metadata; }

    /** One server tick of the entity's own clocks. */
    void tick() {
        // Only fire counts down here; unlike a real server, velocity and fall distance are stored
        // but never move the entity.
        if (fireTicks > 0) fireTicks--;
    }
}
