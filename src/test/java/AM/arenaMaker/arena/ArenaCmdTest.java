/*
 * Starts a Console on a temporary data folder and drives it with text lines, as a joined player
 * would type and click them, then asserts on the text the Console prints back. The first test
 * covers creating, listing, viewing and deleting arenas, permission checks, tab completion and
 * passing commands on to /shop. The second test changes an arena through editor slot clicks, stops
 * the Console, and starts a new one on the same folder to check that the arenas reload with those
 * changes.
 */
package AM.arenaMaker.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.MobType;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** /arena as players type it, the arena editor menu, and arenas.yml across a restart. */
class ArenaCmdTest {

    @TempDir Path dir;

    /**
     * Runs the lines in order and joins all of their output, one line each, so callers can check
     * with contains across several commands; ArenaBoundsTest imports it too.
     */
    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    @Test
    void commandsForAdminsAndPlainPlayers() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al op", "join bob");

        // The id is stored in lower case, so A1 is created as a1 and the next line's a1 counts as
        // a duplicate.
        assertTrue(run(c, "as al /arena create A1").contains("[al] [Arena] Created arena a1"));
        assertTrue(run(c, "as al /arena create a1").contains("Arena already exists."));
        assertTrue(run(c, "as al /arena list").contains("[al]  a1 (Wave Survival, enabled)"));

        // info is open to everyone, since [Info] signs run it as the clicking player. A new arena
        // takes config.yml's game.default-mode and that mode's player limits.
        String info = run(c, "as bob /arena info a1");
        assertTrue(info.contains("[bob]  Mode: Wave Survival"), info);
        assertTrue(info.contains("[bob]  Players: 1-4"), info);
        assertTrue(info.contains("[bob]  Complete: no"), info);
        assertTrue(info.contains("[bob]  Region: None"), info);

        assertTrue(run(c, "as bob /arena create b").contains("[bob] [Arena] No permission."));
        assertTrue(run(c, "as bob /arena").contains("[bob] [Arena] No permission."));
        assertTrue(run(c, "as al /arena info").contains("Usage: /arena info <id>"));
        assertTrue(run(c, "as al /arena delete zz").contains("Arena not found."));
        assertTrue(run(c, "as al /arena edit zz").contains("Arena not found."));
        assertTrue(run(c, "as al /arena").contains("[al] menu: Arena Admin"));

        // Typing i completes only to info; maker offers the ids of existing arenas, and create
        // offers nothing because its id is new text.
        assertEquals(List.of("info"), c.run("tab al /arena i"));
        assertEquals(List.of("a1"), c.run("tab al /arena maker "));
        assertEquals(List.of(), c.run("tab al /arena create "));

        // /arena shop hands the rest to /shop.
        assertTrue(run(c, "as al /arena shop create s2").contains("Created shop s2"));
        assertTrue(run(c, "as al /shop list").contains(" s2 (0 items)"));

        // Deleting the only arena leaves the list empty.
        assertTrue(run(c, "as al /arena delete a1").contains("Deleted arena a1"));
        assertTrue(run(c, "as al /arena list").contains("No arenas created."));
    }

    @Test
    void editorMenuChangesAreSavedAndLoadedBack() {
        Path data = dir.resolve("ArenaMaker");
        Console c = Console.start(data);
        run(c, "join al op", "as al /arena create a1", "as al /arena edit a1");
        // Each set button stores the player's current location, so the tp that comes first decides
        // the spawn, and the reload checks these same coordinates.
        assertTrue(run(c, "tp al 5 64 5", "click al 12").contains("Spawn 1 set!"));
        assertTrue(run(c, "tp al 15 64 15", "click al 14").contains("Spawn 2 set!"));
        assertTrue(run(c, "tp al 10 64 0", "click al 16").contains("Lobby set!"));
        run(c, "click al 19", "click al 21");                   // preset and mode one step on
        assertTrue(run(c, "click al 23").contains("Mob spawn added! Total: 1"));
        // These slots turn off ZOMBIE spawns, which the reload checks with isMobDisabled.
        assertTrue(run(c, "click al 40", "click al 0").contains("ZOMBIE: OFF"));
        assertTrue(run(c, "click al 44", "click al 28", "click al 9").contains("assigned to arena"));
        // al's own hotbar slot 4, below the menu, is not its No Kit button at slot 4.
        run(c, "hold al 4", "hold al STONE", "click al 28", "click al 67", "as al /arena edit a1", "hold al 0");
        assertTrue(run(c, "click al 30", "click al 9").contains("Shop default assigned to arena"));
        run(c, "click al 25", "click al 21", "click al 22 right", "click al 25", "click al 30", "click al 49");
        // The reload finds a1 but not a1_copy, so the deletion confirmed below removes the clone
        // and not the original.
        assertTrue(run(c, "click al 34").contains("Arena cloned as a1_copy"));
        assertTrue(run(c, "click al 49").contains("Shift-click to confirm deletion!"));
        assertTrue(run(c, "click al 49 shift_left").contains("Arena deleted!"));
        // Stopping writes arenas.yml, and the second Console reads it back from the same data
        // folder.
        run(c, "stop");

        Console again = Console.start(data);
        ArenaManager arenas = ((ArenaMaker) again.plugin()).getArenaManager();
        assertEquals(1, arenas.count());
        assertNull(arenas.get("a1_copy"));
        // The lookup uses upper case on purpose and still finds the arena saved as a1.
        Arena a = arenas.get("A1");
        assertEquals(Preset.values()[1], a.getPreset());
        // Moving one step on from the Wave Survival default lands on INFECTED.
        assertEquals(GameMode.INFECTED, a.getGameMode());
        assertEquals(5.0, a.getSpawn1().getX());
        assertEquals(15.0, a.getSpawn2().getZ());
        assertEquals(10.0, a.getLobby().getX());
        assertEquals(1, a.getMobSpawns().size());
        assertTrue(a.isMobDisabled(MobType.ZOMBIE));
        assertTrue(a.getKitId() != null);
        assertEquals("default", a.getShopId());
        assertEquals(30, a.getTimeLimit());
        assertEquals(0, a.getMaxWaves());                       // a right-click at 0 stays at 0
        assertTrue(a.isPvpOverride());
        assertFalse(a.isFallDamage());
        // With spawns, lobby, mob spawn, kit and shop now set, the arena counts as complete, where
        // the new arena in the first test showed no.
        assertTrue(a.isComplete());
        assertTrue(run(again, "join al op", "as al /arena info a1").contains("Complete: yes"));
    }
}
