// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.protection.managers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** Regions of one world by id; ids are case-insensitive. */
public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }
    public boolean hasRegion(String id) { return regions.containsKey(id.toLowerCase()); }
    public ProtectedRegion getRegion(String id) { return regions.get(id.toLowerCase()); }
    public Map<String, ProtectedRegion> getRegions() { return Collections.unmodifiableMap(regions); }

    public Set<ProtectedRegion> removeRegion(String id) {
        ProtectedRegion removed = regions.remove(id.toLowerCase());
        return removed == null ? Set.of() : Set.of(removed);
    }
}
