// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

/** A Bukkit world seen by WorldEdit; equal when it is the same world. */
public class BukkitWorld implements World {
    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) { this.world = world; }

    public org.bukkit.World getWorld() { return world; }
    @Override public String getName() { return world.getName(); }
    @Override public boolean equals(Object o) { return o instanceof BukkitWorld w && w.world.getName().equals(world.getName()); }
    @Override public int hashCode() { return world.getName().hashCode(); }
}
