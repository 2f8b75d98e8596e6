// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    Player getPlayer();
}
