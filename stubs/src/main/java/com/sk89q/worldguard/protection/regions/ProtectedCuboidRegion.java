// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    public ProtectedCuboidRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        super(id);
        this.min = pt1.getMinimum(pt2);
        this.max = pt1.getMaximum(pt2);
    }
}
