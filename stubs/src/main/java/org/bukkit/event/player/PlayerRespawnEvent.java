// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;

    public PlayerRespawnEvent(Player who, Location respawnLocation) {
        super(who);
        this.respawnLocation = respawnLocation;
    }

    public Location getRespawnLocation() { return respawnLocation; }
    public void setRespawnLocation(Location location) {
        if (location == null || location.getWorld() == null) throw new IllegalArgumentException("Respawn location can not be null");
        this.respawnLocation = location;
    }
}
