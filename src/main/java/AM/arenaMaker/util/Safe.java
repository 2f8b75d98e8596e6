/*
 * Finds a spot near a target where a player can stand: feet and head blocks passable and not
 * hazardous, over a solid block. It checks the target first, then the same column alternating up
 * and down, then surrounding columns upward only. If nothing fits, it falls back to the target
 * column, centred and kept above the world floor. teleport routes through spawn, then clears fall
 * distance and velocity before moving the player.
 */
package AM.arenaMaker.util;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class Safe {

    /**
     * Largest vertical offset tried from the target y.
     */
    private static final int SEARCH_RADIUS = 6;

    private Safe() {}

    public static Location spawn(Location target) {
        if (target == null || target.getWorld() == null) {
            return target;
        }
        World world = target.getWorld();
        world.getChunkAt(target).load();

        int x = target.getBlockX();
        int y = target.getBlockY();
        int z = target.getBlockZ();

        // A clear target is returned as given, not recentred.
        if (isClear(world, x, y, z)) {
            return target.clone();
        }

        // Search straight up and down, alternating
        for (int dy = 1; dy <= SEARCH_RADIUS; dy++) {
            if (isClear(world, x, y + dy, z)) return centered(world, x, y + dy, z, target);
            if (isClear(world, x, y - dy, z)) return centered(world, x, y - dy, z, target);
        }

        // Search surrounding columns, upwards only
        for (int r = 1; r <= 2; r++) {
            for (int ox = -r; ox <= r; ox++) {
                for (int oz = -r; oz <= r; oz++) {
                    if (ox == 0 && oz == 0) continue;
                    for (int dy = 0; dy <= SEARCH_RADIUS; dy++) {
                        if (isClear(world, x + ox, y + dy, z + oz)) {
                            return centered(world, x + ox, y + dy, z + oz, target);
                        }
                    }
                }
            }
        }

        // Fallback location; its clearance is not checked.
        return centered(world, x, Math.max(world.getMinHeight() + 1, y), z, target);
    }

    public static void teleport(Player player, Location target) {
        Location safe = spawn(target);
        // A null target or one without a world cancels the teleport.
        if (safe == null || safe.getWorld() == null) return;

        player.setFallDistance(0f);
        player.setVelocity(player.getVelocity().zero());
        player.teleport(safe);
    }

    // Two passable blocks for feet and head above a solid block
    private static boolean isClear(World world, int x, int y, int z) {
        // Keeps ground and head blocks inside the world's height range.
        if (y < world.getMinHeight() + 1 || y >= world.getMaxHeight() - 1) return false;

        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        Block ground = world.getBlockAt(x, y - 1, z);

        if (!isPassable(feet)) return false;
        if (!isPassable(head)) return false;

        return ground.getType().isSolid();
    }

    private static boolean isPassable(Block block) {
        Material mat = block.getType();
        // These blocks are rejected even where isPassable would accept them.
        if (mat == Material.LAVA ||
                mat == Material.FIRE ||
                mat == Material.SOUL_FIRE ||
                mat == Material.MAGMA_BLOCK ||
                mat == Material.WATER ||
                mat == Material.BUBBLE_COLUMN) {
            return false;
        }
        return block.isPassable() || mat.isAir();
    }

    private static Location centered(World world, int x, int y, int z, Location yawSrc) {
        // Centres on the block and keeps the target's yaw and pitch.
        return new Location(world, x + 0.5, y, z + 0.5, yawSrc.getYaw(), yawSrc.getPitch());
    }
}
