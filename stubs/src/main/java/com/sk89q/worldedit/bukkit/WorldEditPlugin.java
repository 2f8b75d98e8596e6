// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.LocalSession;

/** The plug-in named "WorldEdit": a session per player. */
public class WorldEditPlugin extends JavaPlugin {
    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    public LocalSession getSession(Player player) {
        return sessions.computeIfAbsent(player.getUniqueId(), k -> new LocalSession());
    }
}
