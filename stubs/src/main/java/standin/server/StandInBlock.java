// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

/** A block position of the world; reads and writes go straight to the world. */
final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public Material getType() { return world.typeAt(x, y, z); }
    @Override public void setType(Material type) { world.setTypeAt(x, y, z, type); }
    @Override public boolean isPassable() { return !getType().isSolid(); }

    @Override
    public BlockState getState() {
        Material type = getType();
        return StandInWorld.isSign(type) ? new SignState(type, world.linesAt(x, y, z)) : new State(type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    String[] lines() { return world.linesAt(x, y, z); }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() { return x + " " + y + " " + z; }

    /** A snapshot of the block; update() writes it back. */
    class State implements BlockState {
        final Material type;

        State(Material type) { this.type = type; }

        /** Fails when the block's type changed since the snapshot was taken. */
        @Override
        public boolean update() {
            return StandInBlock.this.getType() == type;
        }
    }

    final class SignState extends State implements Sign {
        private final String[] lines;

        SignState(Material type, String[] lines) {
            super(type);
            this.lines = lines;
        }

        @Override public void setLine(int index, String line) { lines[index] = line == null ? "" : line; }

        @Override
        public boolean update() {
            if (!super.update()) return false;
            world.setLinesAt(x, y, z, lines);
            return true;
        }
    }
}
