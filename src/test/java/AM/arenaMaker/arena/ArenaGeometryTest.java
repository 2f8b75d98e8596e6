package AM.arenaMaker.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AM.arenaMaker.game.GameMode;

import java.nio.file.Path;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.World;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/**
 * The geometry games rest on, over the stand-in's flat world (ground top at y 63). The bounds
 * run from block (0, 63, 0) to block (9, 63, 19), so x covers 0..10 and z 0..20.
 */
class ArenaGeometryTest {

    @TempDir Path dir;

    private World world() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        return c.server().getWorld("world");
    }

    private Arena bounded(World w) {
        Arena a = new Arena("g", GameMode.DUEL);
        a.setPos1(new Location(w, 9, 63, 19));
        a.setPos2(new Location(w, 0, 63, 0));
        return a;
    }

    @Test
    void boundsClampAndCenter() {
        World w = world();
        Arena a = bounded(w);
        assertTrue(a.isInBoundsHorizontal(new Location(w, 9.9, 80, 19.9)));
        assertFalse(a.isInBoundsHorizontal(new Location(w, 10.5, 64, 5)));
        assertFalse(a.isInBoundsHorizontal(new Location(w, 5, 64, -0.1)));

        // Pulled onto the middle of the nearest edge block; y kept.
        Location c = a.clamp(new Location(w, 30, 70, -5));
        assertEquals(9.5, c.getX());
        assertEquals(70.0, c.getY());
        assertEquals(0.5, c.getZ());

        // The middle of the bounds at the height players stand on the floor.
        Location center = a.getCenter();
        assertEquals(5.0, center.getX());
        assertEquals(64.0, center.getY());
        assertEquals(10.0, center.getZ());
        assertNull(new Arena("none", GameMode.DUEL).getCenter());
    }

    @Test
    void safeGroundAndMobSpawns() {
        World w = world();
        Arena a = bounded(w);
        // From the air it comes down to the ground; a blocked spot steps onto the block.
        assertEquals(64.0, a.findSafeGround(new Location(w, 3.2, 70, 3.7), 6).getY());
        w.getBlockAt(3, 64, 3).setType(org.bukkit.Material.STONE);
        Location up = a.findSafeGround(new Location(w, 3.2, 64, 3.7), 6);
        assertEquals(65.0, up.getY());
        assertEquals(3.5, up.getX());
        // Nothing within reach: the spot is returned as it was.
        assertEquals(90.0, a.findSafeGround(new Location(w, 3, 90, 3), 6).getY());

        Random random = new Random(7);
        for (int i = 0; i < 30; i++) {
            Location s = a.getSafeMobSpawn(random, 4);
            assertTrue(s.getX() >= 4 && s.getX() <= 6 && s.getZ() >= 4 && s.getZ() <= 16, s.toString());
            assertEquals(64.0, s.getY());
        }
        // Narrower than two margins: the middle column.
        assertEquals(5.5, a.getSafeMobSpawn(random, 50).getX());
        assertNull(new Arena("none", GameMode.DUEL).getSafeMobSpawn(random, 0));
        a.addMobSpawn(new Location(w, 7, 64, 7));
        assertEquals(7.0, a.getSafeMobSpawn(random, 4).getX());
    }

    @Test
    void playerSpawnsAlternate() {
        World w = world();
        Arena a = new Arena("s", GameMode.DUEL);
        assertNull(a.getPlayerSpawn(0));
        a.setSpawn1(new Location(w, 1, 64, 1));
        assertEquals(1.0, a.getPlayerSpawn(1).getX());   // spawn2 unset: spawn1 for everyone
        assertFalse(a.isComplete());
        a.setSpawn2(new Location(w, 2, 64, 2));
        assertEquals(1.0, a.getPlayerSpawn(2).getX());
        assertEquals(2.0, a.getPlayerSpawn(3).getX());
        assertTrue(a.isComplete());
    }
}
