// Stand-in for the WorldEdit API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldedit.math;

public final class BlockVector3 {
    private final int x, y, z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) { return new BlockVector3(x, y, z); }

    public int getBlockX() { return x; }
    public int getBlockY() { return y; }
    public int getBlockZ() { return z; }

    public BlockVector3 getMinimum(BlockVector3 o) { return at(Math.min(x, o.x), Math.min(y, o.y), Math.min(z, o.z)); }
    public BlockVector3 getMaximum(BlockVector3 o) { return at(Math.max(x, o.x), Math.max(y, o.y), Math.max(z, o.z)); }

    @Override public boolean equals(Object o) { return o instanceof BlockVector3 v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
