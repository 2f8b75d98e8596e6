package AM.arenaMaker.hook;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Talks to WorldEdit itself. Only WEHook calls it, and only once WorldEdit is known to be there,
 * so this class (and WorldEdit's) is never loaded without it.
 */
final class WEHandler {

    private WEHandler() {}

    /**
     * The lowest and highest corner of the player's selection in their current world, or null
     * when nothing (or only one point) is selected.
     */
    static Location[] getSelection(Player player) {
        WorldEditPlugin we = (WorldEditPlugin) Bukkit.getPluginManager().getPlugin("WorldEdit");
        if (we == null) return null;
        World world = player.getWorld();
        try {
            Region region = we.getSession(player).getSelection(BukkitAdapter.adapt(world));
            BlockVector3 min = region.getMinimumPoint();
            BlockVector3 max = region.getMaximumPoint();
            return new Location[] {
                    new Location(world, min.getBlockX(), min.getBlockY(), min.getBlockZ()),
                    new Location(world, max.getBlockX(), max.getBlockY(), max.getBlockZ())
            };
        } catch (IncompleteRegionException e) {
            return null;
        }
    }
}
