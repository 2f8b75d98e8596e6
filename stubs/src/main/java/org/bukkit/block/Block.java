// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Location getLocation();
    Material getType();
    void setType(Material type);
    BlockState getState();
    boolean isPassable();
}
