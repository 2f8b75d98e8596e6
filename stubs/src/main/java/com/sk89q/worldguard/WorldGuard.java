// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard;

import org.bukkit.Bukkit;
import org.bukkit.Server;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.RegionContainer;

/** One instance per running server, so each stand-in server start begins with no regions. */
public final class WorldGuard {
    private static WorldGuard instance;

    private final Server server;
    private final RegionContainer container = new RegionContainer();
    private final WorldGuardPlatform platform = () -> container;

    private WorldGuard(Server server) { this.server = server; }

    public static WorldGuard getInstance() {
        if (instance == null || instance.server != Bukkit.getServer()) instance = new WorldGuard(Bukkit.getServer());
        return instance;
    }

    public WorldGuardPlatform getPlatform() { return platform; }
}
