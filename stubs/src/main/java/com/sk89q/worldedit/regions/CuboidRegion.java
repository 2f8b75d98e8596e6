// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public class CuboidRegion implements Region {
    private final World world;
    private final BlockVector3 pos1, pos2;

    /**
     * Keeps null points unchecked, unlike WorldEdit's CuboidRegion, which rejects them.
     */
    public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    @Override public BlockVector3 getMinimumPoint() { return pos1.getMinimum(pos2); }
    @Override public BlockVector3 getMaximumPoint() { return pos1.getMaximum(pos2); }
    @Override public World getWorld() { return world; }
}
