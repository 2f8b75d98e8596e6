/*
 * Draws the markers by starting a repeating task per player that redraws every PERIOD_TICKS, first
 * cancelling any task already in shows for that player. Each redraw goes draw, then pillar or
 * spawnMark, then dot, and each dot is one dust particle sent to that player alone. The task
 * counts its own pulses and ends itself after PULSES redraws, or sooner once the player is
 * offline, then drops its own shows entry.
 */
package AM.arenaMaker.util;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Shows one player an arena's bounds and spawn points with particles for a few seconds. Only that
 * player sees them, and a new show replaces the one running for them.
 */
public class Visualizer {

    private static final long PERIOD_TICKS = 10L;
    /** 10 pulses of half a second, five seconds in all. */
    private static final int PULSES = 10;

    /**
     * Dust colour and size for each kind of marker; the outline dots are the smallest so the point
     * pillars stand out.
     */
    private static final Particle.DustOptions CORNER = new Particle.DustOptions(Color.fromRGB(60, 255, 60), 1.5f);
    private static final Particle.DustOptions EDGE = new Particle.DustOptions(Color.fromRGB(60, 200, 255), 1.0f);
    private static final Particle.DustOptions SPAWN1 = new Particle.DustOptions(Color.fromRGB(255, 60, 60), 1.5f);
    private static final Particle.DustOptions SPAWN2 = new Particle.DustOptions(Color.fromRGB(60, 60, 255), 1.5f);
    private static final Particle.DustOptions LOBBY = new Particle.DustOptions(Color.fromRGB(255, 220, 60), 1.5f);
    private static final Particle.DustOptions MOB = new Particle.DustOptions(Color.fromRGB(180, 60, 255), 1.2f);

    private final ArenaMaker plugin;
    /**
     * At most one running task per player, replaced by show and removed by the task when it ends.
     */
    private final Map<UUID, BukkitRunnable> shows = new HashMap<>();

    public Visualizer(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    public void show(Player player, Arena arena) {
        UUID uuid = player.getUniqueId();
        // The old show is cancelled before the new one starts, so two shows never draw over each
        // other.
        BukkitRunnable previous = shows.remove(uuid);
        if (previous != null) previous.cancel();

        BukkitRunnable task = new BukkitRunnable() {
            int pulses = 0;
            @Override public void run() {
                // The post-increment draws on counts 0 to 9 and stops on the eleventh run, so
                // there are exactly PULSES redraws; at 20 ticks a second they fall at ticks 0, 10,
                // and so on up to 90.
                if (!player.isOnline() || pulses++ >= PULSES) {
                    cancel();
                    // The two-argument remove drops the entry only while it still maps to this
                    // task, so it never removes a newer show's task.
                    shows.remove(uuid, this);
                    return;
                }
                draw(player, arena);
            }
        };
        shows.put(uuid, task);
        task.runTaskTimer(plugin, 0L, PERIOD_TICKS);
    }

    private void draw(Player player, Arena arena) {
        Location pos1 = arena.getPos1();
        Location pos2 = arena.getPos2();
        // Each corner is a pillar on top of its block.
        if (pos1 != null) pillar(player, pos1.getBlockX() + 0.5, pos1.getBlockY() + 1, pos1.getBlockZ() + 0.5, CORNER);
        // Adding 0.5 centres the pillar on the block and adding 1 starts it on the block's top
        // face, so pos2 at 30, 63, 28 gives a pillar at 30.5, 64, 28.5.
        if (pos2 != null) pillar(player, pos2.getBlockX() + 0.5, pos2.getBlockY() + 1, pos2.getBlockZ() + 0.5, CORNER);

        // With both corners, the outline of the bounds at the floor's height.
        Location center = arena.getCenter();
        if (center != null) {
            double y = center.getY() + 0.2;
            // The outline steps one block at a time with both ends included, so bounds from -10 to
            // 10 give 21 dots along each side.
            for (double x = arena.getMinX(); x <= arena.getMaxX(); x += 1.0) {
                dot(player, x, y, arena.getMinZ(), EDGE);
                dot(player, x, y, arena.getMaxZ(), EDGE);
            }
            for (double z = arena.getMinZ(); z <= arena.getMaxZ(); z += 1.0) {
                dot(player, arena.getMinX(), y, z, EDGE);
                dot(player, arena.getMaxX(), y, z, EDGE);
            }
        }

        spawnMark(player, arena.getSpawn1(), SPAWN1);
        spawnMark(player, arena.getSpawn2(), SPAWN2);
        spawnMark(player, arena.getLobby(), LOBBY);
        for (Location mob : arena.getMobSpawns()) spawnMark(player, mob, MOB);
    }

    /**
     * Unlike the corners, these pillars use the location's exact coordinates, and an unset point
     * draws nothing.
     */
    private void spawnMark(Player player, Location loc, Particle.DustOptions colour) {
        if (loc == null) return;
        pillar(player, loc.getX(), loc.getY(), loc.getZ(), colour);
    }

    private void pillar(Player player, double x, double y, double z, Particle.DustOptions colour) {
        // dy takes the values 0, 0.5, 1, 1.5 and 2, giving five dots two blocks tall.
        for (double dy = 0; dy <= 2.0; dy += 0.5) dot(player, x, y + dy, z, colour);
    }

    private void dot(Player player, double x, double y, double z, Particle.DustOptions colour) {
        player.spawnParticle(Particle.DUST, x, y, z, 1, colour);
    }
}
