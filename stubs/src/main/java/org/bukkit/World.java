// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    Chunk getChunkAt(Location location);
    int getMinHeight();
    int getMaxHeight();
    List<Entity> getEntities();
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> type);
    Item dropItemNaturally(Location location, ItemStack item);
    void strikeLightningEffect(Location location);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra);
    <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra, T data);
    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data);
}
