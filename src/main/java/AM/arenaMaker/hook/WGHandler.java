package AM.arenaMaker.hook;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Talks to WorldGuard itself. Only WGHook calls it, and only once WorldGuard is known to be
 * there.
 */
final class WGHandler {

    private WGHandler() {}

    private static RegionManager regions(World world) {
        if (world == null) return null;
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
    }

    /**
     * Adds a cuboid region over every block between the two corners, replacing one with the same
     * id. Returns the region's id, or null when the world has no region manager.
     */
    static String createRegion(String id, Location pos1, Location pos2) {
        RegionManager manager = regions(pos1.getWorld());
        if (manager == null) return null;
        // The region sorts the two corners into its minimum and maximum itself.
        ProtectedRegion region = new ProtectedCuboidRegion(id,
                BlockVector3.at(pos1.getBlockX(), pos1.getBlockY(), pos1.getBlockZ()),
                BlockVector3.at(pos2.getBlockX(), pos2.getBlockY(), pos2.getBlockZ()));
        manager.addRegion(region);
        return region.getId();
    }

    static boolean removeRegion(String id, World world) {
        RegionManager manager = regions(world);
        if (manager == null || !manager.hasRegion(id)) return false;
        manager.removeRegion(id);
        return true;
    }

    static boolean regionExists(String id, World world) {
        RegionManager manager = regions(world);
        return manager != null && manager.hasRegion(id);
    }

    static void updateRegionFlags(String id, World world, boolean pvp) {
        RegionManager manager = regions(world);
        if (manager == null) return;
        ProtectedRegion region = manager.getRegion(id);
        if (region == null) return;
        region.setFlag(Flags.PVP, pvp ? StateFlag.State.ALLOW : StateFlag.State.DENY);
    }
}
