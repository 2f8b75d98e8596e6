// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.protection.regions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

/** A region manager per world, made on first use. */
public class RegionContainer {
    private final Map<String, RegionManager> managers = new LinkedHashMap<>();

    public RegionManager get(World world) {
        if (world == null) return null;
        return managers.computeIfAbsent(world.getName(), k -> new RegionManager());
    }

    /** Each world's manager by world name (the stand-in's own save). */
    public void forEach(BiConsumer<String, RegionManager> action) { managers.forEach(action); }
}
