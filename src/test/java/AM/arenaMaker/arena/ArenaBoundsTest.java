package AM.arenaMaker.arena;

import static AM.arenaMaker.arena.ArenaCmdTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** Bounds through a WorldEdit selection and through maker mode, and the WorldGuard region. */
class ArenaBoundsTest {

    @TempDir Path dir;

    @Test
    void setboundsTakesTheSelectionAndMakesTheRegion() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al op", "join bob", "as al /arena create a1");
        assertTrue(run(c, "as al /arena setbounds a1").contains("Select the arena with WorldEdit first."));
        assertTrue(run(c, "as bob /arena setbounds a1").contains("No permission."));

        run(c, "select al -10 63 -10 10 70 10");
        assertTrue(run(c, "as al /arena setbounds a1").contains("WorldGuard region arena_a1 saved."));
        // Wave Survival (config.yml's default mode) has no PvP, so the region denies it.
        assertTrue(run(c, "regions").contains("world/arena_a1 (-10, 63, -10) - (10, 70, 10) pvp=DENY"));
        assertTrue(run(c, "as al /arena info a1").contains("Region: arena_a1"));
        // A mode with PvP, chosen later in the editor, allows it in the region.
        run(c, "as al /arena edit a1");
        while (!run(c, "inv al").contains("Current: 1v1 Duel")) run(c, "click al 21");
        assertTrue(run(c, "regions").contains("pvp=ALLOW"));

        // Deleting the arena frees its region.
        run(c, "as al /arena delete a1");
        assertTrue(run(c, "regions").contains("no regions"));
    }

    @Test
    void setboundsWithoutWorldEdit() {
        Console c = Console.start(dir.resolve("ArenaMaker"), "WorldEdit", "WorldGuard");
        run(c, "join al op", "as al /arena create a1");
        assertTrue(run(c, "as al /arena setbounds a1").contains("WorldEdit is not installed."));
    }

    @Test
    void makerModeClicksSetTheCorners() {
        Path data = dir.resolve("ArenaMaker");
        Console c = Console.start(data);
        run(c, "join al op", "as al /arena create b2");
        run(c, "as al /arena edit b2", "click al 25", "click al 25");   // PvP override on

        assertTrue(run(c, "as al /arena maker b2").contains("Maker mode for b2"));
        assertTrue(run(c, "leftclick al 20 63 20").contains("Pos1 set to 20, 63, 20"));
        assertTrue(run(c, "regions").contains("no regions"));          // one corner is no region
        String right = run(c, "rightclick al 30 63 28");
        assertTrue(right.contains("Pos2 set to 30, 63, 28"), right);
        // Waves have no PvP, but the override is on.
        assertTrue(run(c, "regions").contains("world/arena_b2 (20, 63, 20) - (30, 63, 28) pvp=ALLOW"));
        assertTrue(run(c, "look 30 63 28").contains("GRASS_BLOCK"));

        assertTrue(run(c, "as al /arena maker b2").contains("Left maker mode for b2"));
        assertFalse(run(c, "leftclick al 0 63 0").contains("Pos1"));
        // Quitting leaves the mode too.
        run(c, "as al /arena maker b2", "quit al", "join al op");
        assertFalse(run(c, "leftclick al 0 63 0").contains("Pos1"));
        run(c, "stop");

        Console again = Console.start(data);
        assertTrue(run(again, "join al op", "as al /arena info b2").contains("Bounds: 20, 63, 20 to 30, 63, 28"));
    }
}
