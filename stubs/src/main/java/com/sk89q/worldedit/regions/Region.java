// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public interface Region {
    BlockVector3 getMinimumPoint();
    BlockVector3 getMaximumPoint();
    World getWorld();
}
