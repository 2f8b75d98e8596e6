// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, CommandSender {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    Server getServer();
    boolean teleport(Location location);
    Vector getVelocity();
    void setVelocity(Vector velocity);
    void setFireTicks(int ticks);
    void setFallDistance(float distance);
    boolean isDead();
    boolean isValid();
    void remove();
}
