// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit.bukkit;

import org.bukkit.Bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) {
        if (world == null) throw new NullPointerException("world");
        return new BukkitWorld(world);
    }

    public static org.bukkit.World adapt(World world) {
        if (world instanceof BukkitWorld bw) return bw.getWorld();
        org.bukkit.World match = Bukkit.getWorld(world.getName());
        if (match == null) throw new IllegalArgumentException("Can't find a Bukkit world for " + world.getName());
        return match;
    }
}
