// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

/** One player's WorldEdit session: the cuboid selection. */
public class LocalSession {
    private Region selection;

    /** The selection in that world; none there throws, as in WorldEdit. */
    public Region getSelection(World world) throws IncompleteRegionException {
        if (selection == null || world == null || !selection.getWorld().equals(world)) throw new IncompleteRegionException();
        return selection;
    }

    /** Stand-in's own: what the player's wand clicks would set (the console's select verb). */
    public void setSelection(Region region) { this.selection = region; }
}
