/*
 * Plays arena games through Console commands: wave survival up to its last wave, lives with
 * keep-inventory and fall damage off, team deathmatch, king of the hill, free-for-all, infected,
 * an auto-cycling lobby, and settings written by the menus and read by later games. arena() builds
 * a1 and keeps the Console in the field c so the @AfterEach can stop the server, which ends any
 * running game and gives players their state back. settings() clicks buttons in a1's Arena
 * Settings menu, start() creates a game, has everyone join and ready, and ticks past the
 * countdown, and slot() reads a menu slot from the inv output.
 */
package AM.arenaMaker.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** /game, the sessions it runs in each mode, GameListener's rules and the settings the menus save. */
class GameTest {

    /**
     * A new plugin folder per test, so arenas, kits, shops and global settings start empty.
     */
    @TempDir Path dir;
    /**
     * Set by arena(); it stays null for a test that fails before building the arena, which the
     * stop hook checks.
     */
    Console c;

    /** Stopping ends a game still running, so no saved player state is left for the next test. */
    @AfterEach
    void stop() { if (c != null) c.run("stop"); }

    /**
     * Every output line of every command, newline-terminated, in one string.
     */
    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /**
     * On failure the message carries the whole output, so the actual text can be read.
     */
    static void has(String out, String text) {
        assertTrue(out.contains(text), "no \"" + text + "\" in:\n" + out);
    }

    /** The slot of the open menu whose line contains text. */
    static int slot(Console c, String who, String text) {
        // Menu entries in the inv output are indented by two spaces and begin with their slot
        // number and a colon; the first matching entry wins.
        for (String line : c.run("inv " + who)) {
            if (line.startsWith("  ") && line.contains(text)) return Integer.parseInt(line.trim().split(":")[0]);
        }
        // No matching entry fails the test instead of returning a slot that could click the wrong
        // button.
        throw new AssertionError(text + " is not in " + who + "'s menu");
    }

    /** ann (op) and ben online; arena a1 (0..30 x 0..30) with spawns, lobby and a mob spawn, set up by ann. */
    Console arena(Path dir) {
        c = Console.start(dir.resolve("ArenaMaker"));
        // Each edit-menu click records ann's position at that moment; the click at 10 64 10 is
        // where ben respawns in the wave test. ann and ben then stand far outside the arena so
        // their return can be checked.
        run(c, "join ann op", "join ben", "as ann /arena create a1", "select ann 0 63 0 30 70 30",
                "as ann /arena setbounds a1", "as ann /arena edit a1", "tp ann 10 64 10", "click ann 12",
                "tp ann 20 64 20", "click ann 14", "tp ann 15 64 15", "click ann 16", "tp ann 5 64 25", "click ann 23",
                "tp ann 100 64 100", "tp ben 120 64 120");
        return c;
    }

    /** Clicks in a1's Arena Settings menu: 21 time limit +30s, 22 max waves +1, 24 auto cycle, 28 keep inventory, 30 fall damage. */
    static void settings(Console c, int... clicks) {
        // Slot 25 of the edit menu opens Arena Settings, and every later click goes to that menu,
        // so it stays open between clicks.
        run(c, "as ann /arena edit a1", "click ann 25");
        for (int s : clicks) run(c, "click ann " + s);
    }

    /** Everyone named joins a game of mode in a1 and readies; the game begins. */
    static String start(Console c, String mode, String... players) {
        // All players join before any of them readies, so nobody starts a game that others have
        // not joined yet.
        run(c, "as ann /game create a1 " + mode);
        for (String p : players) run(c, "as " + p + " /game join a1");
        for (String p : players) run(c, "as " + p + " /game ready");
        // 110 ticks carry the game past its countdown.
        return run(c, "tick 110");
    }

    @Test
    void waveSurvivalRunsToTheMaxWaveAndRestoresThePlayer() {
        Console c = arena(dir);
        // Ten clicks of +1 on max waves; the run is asserted to end at wave 10.
        settings(c, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22);
        run(c, "hold ben STONE 3");
        String begin = start(c, "waves", "ben");
        assertTrue(begin.contains("[ben] title: Prep Time | Shop: /game shop | Ready: hold the emerald"), begin);
        // During the first prep time the wave is 0, with 500 starting points and 3 lives.
        assertEquals(List.of("0 500 3"), c.run("papi ben %arena_game_wave% %arena_game_points% %arena_game_lives%"));

        // Hotbar slot 8 holds the Ready Up emerald; using it this early only tells how long until
        // the wave can be skipped.
        run(c, "hold ben 8");
        has(run(c, "use ben"), "Skip available in 5s");
        // After the 100 ticks the skip is allowed, and 200 ticks later wave 1 has spawned.
        String wave1 = run(c, "tick 100", "use ben", "tick 200");
        assertTrue(wave1.contains("[ben] [Arena] Wave 1 starting! 4 enemies"), wave1);
        String mobs = run(c, "mobs");
        // Zombies at 20 base health x 1.1 for wave 1, tagged for GameListener.
        assertEquals(4, mobs.split(" ZOMBIE at ").length - 1, mobs);
        assertTrue(mobs.contains("health 22.0/22.0 target ben {arena_mob=game_1, mob_points=10, mob_type=ZOMBIE}"), mobs);

        // Four zombies at 10 points each plus the 50-point wave bonus take ben from 500 to 590.
        String cleared = run(c, "killmob ben all", "tick 1");
        assertTrue(cleared.contains("[ben] actionbar: +10 pts (Kill)"), cleared);
        assertTrue(cleared.contains("[ben] [Arena] Wave 1 complete! +50 bonus points"), cleared);
        assertEquals(List.of("1 590 4"), c.run("papi ben %arena_game_wave% %arena_game_points% %arena_game_kills%"));

        // One death costs one of the three lives; after 50 ticks ben is back at the spawn with the
        // ready emerald.
        String death = run(c, "kill ben", "tick 50");
        assertTrue(death.contains("[ben] [Arena] ben died! Lives: 2") && death.contains("[ben] title: Respawned! | 2 lives left"), death);
        has(run(c, "status ben"), "SURVIVAL, at world 10.0 64.0 10.0");
        has(run(c, "items ben"), "8: EMERALD x1 \"Ready Up\"");

        String end = "";
        // Each pass waits out the prep time, skips, gives the wave 320 ticks to spawn and kills
        // it; only the last pass's output is kept.
        for (int w = 2; w <= 10; w++) end = run(c, "tick 100", "use ben", "tick 320", "killmob ben all", "tick 1");
        assertTrue(end.contains("[ben] [Arena] Final wave cleared! Survivors win!"), end);
        assertTrue(end.contains("[ben] title: Game Over! | Wave 10") && end.contains("[ben] [Arena] You received the victory reward!"), end);
        assertTrue(end.contains("[ben] [Arena] Waves: 10"), end);
        // The one death is the one from wave 1.
        assertEquals(List.of("1 1"), c.run("papi ben %arena_wins% %arena_deaths%"));

        // 100 ticks after the end ben is restored to his old position and items.
        run(c, "tick 100");
        has(run(c, "status ben"), "SURVIVAL, at world 120.0 64.0 120.0");
        has(run(c, "items ben"), "0: STONE x3");
        assertEquals(List.of("false"), c.run("papi ben %arena_in_game%"));
        assertEquals(List.of("[ben] [Arena] No active games."), c.run("as ben /game list"));
    }

    @Test
    void livesKeepInventoryFallDamageAndSpectating() {
        Console c = arena(dir);
        run(c, "join cal");
        // Slot 28 turns keep-inventory on and slot 30 turns fall damage off.
        settings(c, 28, 30);
        run(c, "as ann /game create a1 waves", "as ben /game join a1", "as cal /game join a1");
        // Without an arena name the command looks for the sender's own game, and ann has joined
        // none.
        has(run(c, "as ann /game difficulty hard"), "You're not in a game. Name an arena.");
        // Naming the arena lets ann set the difficulty of a game she is not playing in.
        has(run(c, "as ann /game difficulty hard a1"), "Difficulty set to Hard");
        run(c, "as ben /game ready", "as cal /game ready", "tick 110");
        has(run(c, "as ann /game difficulty easy a1"), "Difficulty can only be changed before the game starts.");
        // Hard leaves one life, against three in the wave test.
        assertEquals(List.of("Hard 1"), c.run("papi ben %arena_game_difficulty% %arena_game_lives%"));

        // Wave modes have no PvP; fall damage is off in this arena.
        run(c, "damage ben cal 5", "fall ben 6");
        has(run(c, "status cal"), "health 20.0/20.0");
        has(run(c, "status ben"), "health 20.0/20.0");

        // Slot 11 of the game shop buys the wooden sword checked below.
        run(c, "as ben /game shop", "click ben 11");
        // Lives go from 1 to 0 and ben still respawns.
        String died = run(c, "kill ben", "tick 50");
        assertTrue(died.contains("ben died! Lives: 0"), died);
        assertTrue(run(c, "items ben").contains("WOODEN_SWORD"), "keep-inventory keeps the bought sword");

        // A death with no lives left puts ben out as a spectator at the spawn.
        String out = run(c, "kill ben", "respawn ben", "tick 1");
        assertTrue(out.contains("[cal] [Arena] ben is out!") && out.contains("[ben] [Arena] You are out. Spectating"), out);
        has(run(c, "status ben"), "SPECTATOR, at world 10.0 64.0 10.0");

        // Stopping the server mid-game still gives the players their state back.
        run(c, "stop");
        // The Player object can still be read after the stop to check what was restored.
        org.bukkit.entity.Player ben = c.server().getPlayer("ben");
        assertEquals(org.bukkit.GameMode.SURVIVAL, ben.getGameMode());
        assertEquals(120.0, ben.getLocation().getX());
    }

    @Test
    void teamDeathmatchRefusesFriendlyFireAndCountsKills() {
        Console c = arena(dir);
        run(c, "join cal", "join dee", "tp cal 130 64 130");
        // In the /arena menu, slot 28 opens the global settings, where slot 12 is the kill point
        // bonus.
        run(c, "as ann /arena", "click ann 28", "click ann 12");   // Kill Point Bonus +5
        // Join order makes ann and cal Red, ben and dee Blue.
        start(c, "tdm", "ann", "ben", "cal", "dee");
        // Team members get leather armor.
        has(run(c, "items ann"), "chestplate: LEATHER_CHESTPLATE");
        run(c, "damage ann cal 5", "damage ann ben 5");
        // ann and cal are both Red, so ann's hit does nothing.
        assertTrue(run(c, "status cal").contains("health 20.0/20.0"), "friendly fire");
        has(run(c, "status ben"), "health 15.0/20.0");
        // Nobody outside the session is hit, nor hits in.
        run(c, "join fay", "damage fay ben 5", "damage ben fay 5");
        has(run(c, "status ben"), "health 15.0/20.0");
        has(run(c, "status fay"), "health 20.0/20.0");

        run(c, "kill dee ann", "tick 20");
        // Session kills and points go up for ann along with her overall kill count.
        assertEquals(List.of("1 530 1"), c.run("papi ann %arena_game_kills% %arena_game_points% %arena_kills%"));
        assertEquals(List.of("1"), c.run("papi dee %arena_deaths%"));
        // The boss bar shows the team score after one kill.
        has(run(c, "status ann"), "bossbar Red 1  vs  Blue 0");

        // A quit leaves the game and gives the player's state back.
        run(c, "quit cal", "join cal");
        has(run(c, "status cal"), "at world 130.0 64.0 130.0");
        // The game carries on with three of four players after cal quit.
        has(run(c, "as ann /game list"), "a1 Team Deathmatch - active (3/4)");
    }

    @Test
    void kothAndFfaEndAtTheArenaTimeLimit() {
        Console c = arena(dir);
        // Slot 21 adds 30 seconds to the time limit.
        settings(c, 21);
        start(c, "koth", "ann", "ben");
        // 200 ticks, ten seconds, of ann on the hill at 15 64 15 give Red 10 points.
        run(c, "tp ann 15 64 15", "tick 200");
        has(run(c, "status ben"), "bossbar Red 10  vs  Blue 0  | Hold the center");
        // Within these 400 more ticks the time limit ends the game and Red wins.
        String end = run(c, "tick 400");
        assertTrue(end.contains("[ann] title: Victory! | Red wins!") && end.contains("[ben] title: Defeated!"), end);

        // 100 ticks let the finished game return its players before the next one is made.
        run(c, "tick 100");
        start(c, "ffa", "ann", "ben");
        run(c, "kill ben ann", "tick 60");
        has(run(c, "tick 540"), "[ann] title: Victory! | You won!");
        // Two wins, one from each game, and ann's one kill.
        assertEquals(List.of("2 1"), c.run("papi ann %arena_wins% %arena_kills%"));
    }

    @Test
    void infectedConvertsSurvivors() {
        Console c = arena(dir);
        run(c, "join cal", "join dee");
        String begin = start(c, "infected", "ann", "ben", "cal", "dee");
        // Finds the line with the infected title and takes the player name between its leading '['
        // and ']'.
        String infected = begin.lines().filter(l -> l.endsWith("title: Infected! | Convert all survivors"))
                .findFirst().orElseThrow().substring(1).split("]")[0];
        List<String> survivors = new java.util.ArrayList<>(List.of("ann", "ben", "cal", "dee"));
        survivors.remove(infected);

        // The first survivor is killed by the infected player and is converted.
        String kill = run(c, "kill " + survivors.get(0) + " " + infected, "tick 60");
        assertTrue(kill.contains(survivors.get(0) + " was infected!") && kill.contains("Converted " + survivors.get(0)), kill);
        // Now both infected: no damage between them; a survivor still takes it.
        run(c, "damage " + infected + " " + survivors.get(0) + " 5", "damage " + infected + " " + survivors.get(1) + " 5");
        has(run(c, "status " + survivors.get(0)), "health 20.0/20.0");
        has(run(c, "status " + survivors.get(1)), "health 15.0/20.0");

        // 6000 ticks, five minutes, run out with a survivor left, so the survivors win.
        String end = run(c, "tick 6000");
        assertTrue(end.contains("[" + survivors.get(1) + "] title: Victory! | Survivors wins!"), end);
    }

    @Test
    void autoCycleLobbyJoinedFromTheMenuAndEndedByAnAdmin() {
        Console c = arena(dir);
        // Slot 24 turns on auto cycle.
        settings(c, 24);
        // Game Mode button: WAVES -> INFECTED -> KOTH, which needs two players.
        run(c, "as ann /arena edit a1", "click ann 21", "click ann 21");
        // The mode is KOTH now, and ben's join opens the lobby.
        has(run(c, "as ben /game join a1"), "Joined game in a1!");
        // Joining from JoinGUI's Active Games.
        run(c, "as ann /game");
        // ann joins through the a1 entry under Active Games.
        run(c, "click ann " + slot(c, "ann", "a1"));
        // With two players the game starts within 220 ticks.
        has(run(c, "tick 220"), "[ann] title: GO! | King of the Hill");

        // In the /arena menu, slot 16 opens the list of games and slot 0 ends the one in a1.
        run(c, "as ann /arena", "click ann 16", "click ann 0");
        run(c, "tick 100");
        has(run(c, "status ann"), "at world 100.0 64.0 100.0");
        // The ended game is gone from the list.
        has(run(c, "as ann /game list"), "No active games.");
        run(c, "tick 100");
        // 100 ticks later auto cycle has opened a new, empty KOTH lobby in a1.
        has(run(c, "as ann /game list"), "a1 King of the Hill - waiting (0/8)");
    }

    @Test
    void settingsTheMenusSaveAreRead() {
        Console c = arena(dir);
        // Global Settings: starting points +50, difficulty NORMAL -> HARD, mode WAVES -> INFECTED, no
        // heal between waves; Wave Settings: max wave 5.
        run(c, "as ann /arena", "click ann 28", "click ann 10", "click ann 14", "click ann 16",
                "click ann 30", "click ann 44", "click ann 30", "click ann 34");
        // A new arena takes the global mode, Infected.
        has(run(c, "as ann /arena create a2", "as ann /arena info a2"), "Mode: Infected");
        // The global max wave of 5 shows in a2's own settings.
        has(run(c, "as ann /arena edit a2", "click ann 25", "inv ann"), "\"Max Waves\" [Current: 5 /");

        // k1 is made from two golden apples held by ann; shop s2 sells the held diamond as gem for
        // 100.
        run(c, "hold ann GOLDEN_APPLE 2", "as ann /kit create k1", "as ann /shop create s2",
                "hold ann DIAMOND", "as ann /shop additem s2 gem 100");
        // Slot 28 of a1's edit menu opens the kit picker and slot 30 the shop picker.
        run(c, "as ann /arena edit a1", "click ann 28");
        run(c, "click ann " + slot(c, "ann", "k1"));
        run(c, "as ann /arena edit a1", "click ann 30");
        run(c, "click ann " + slot(c, "ann", "s2"));
        run(c, "as ann /arena edit a1", "click ann 40", "click ann 0");   // Zombie off in a1's Mob Types
        start(c, "waves", "ben");
        // Hard comes from the global difficulty, and 550 is 500 plus the 50 added to starting
        // points.
        assertEquals(List.of("Hard 550"), c.run("papi ben %arena_game_difficulty% %arena_game_points%"));
        has(run(c, "items ben"), "GOLDEN_APPLE x2");
        run(c, "as ben /game shop");
        // The game shop is s2, with the diamond in slot 10.
        assertEquals(10, slot(c, "ben", "Diamond"));
        // Wave 1 is all zombies, so none spawn.
        String wave = run(c, "fall ben 6", "hold ben 8", "tick 100", "use ben", "tick 200");
        has(wave, "Wave 1 starting!");
        assertEquals(List.of("no mobs"), c.run("mobs"));
        // The empty wave completes without the heal between waves.
        has(wave, "Wave 1 complete!");
        // No heal between waves, so ben keeps the 14 health from the fall.
        has(run(c, "status ben"), "health 14.0/20.0");
    }

    @Test
    void gameCommandErrors() {
        Console c = arena(dir);
        // ben is not an op.
        has(run(c, "as ben /game create a1"), "No permission.");
        has(run(c, "as ann /game create zz"), "Arena not found.");
        has(run(c, "as ann /game create a1 chess"), "Invalid mode.");
        has(run(c, "as ben /game join"), "No open game to join.");
        has(run(c, "as ben /game leave"), "You're not in a game.");
        has(run(c, "as ben /game shop"), "You're not in a game.");
        has(run(c, "as ann /game forcewave a1"), "No game in that arena.");
        settings(c, 19);   // the arena's Min Players 1 -> 2 is what the game needs
        run(c, "as ann /game create a1 ffa");
        // a1 already has a game, so a second one is refused.
        has(run(c, "as ann /game create a1"), "Arena is currently in use.");
        // Without a name ben joins the one open game.
        run(c, "as ben /game join");
        has(run(c, "as ben /game join a1"), "You're already in a game.");
        // Only ben has joined, one short of the two needed.
        has(run(c, "as ann /game start a1"), "Not enough players. Need 2.");
        has(run(c, "as ann /game difficulty silly a1"), "Invalid difficulty.");
        assertEquals(List.of("create"), c.run("tab ann /game cr"));
        assertEquals(List.of("leave", "list"), c.run("tab ben /game l"));
        assertEquals(List.of("HARD"), c.run("tab ann /game difficulty h"));
        assertEquals(List.of("KOTH"), c.run("tab ann /game create a1 ko"));
        // A readied player can still leave before the game starts.
        has(run(c, "as ben /game ready", "as ben /game leave"), "You left the game.");
    }
}
