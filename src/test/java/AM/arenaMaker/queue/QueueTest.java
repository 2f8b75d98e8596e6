package AM.arenaMaker.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import AM.arenaMaker.util.PlayerState;
import standin.server.Console;

/** Queues through /join, signs and the Select Arena menu, and what they start. */
class QueueTest {

    @TempDir Path dir;

    /** Saved player states are static, and the players' ids come from their names: none may carry over between tests. */
    @BeforeEach @AfterEach
    void clearStates() { PlayerState.clearAll(); }

    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /** al (op), bo and cy online and arena a1 with both spawns, switched to the duel mode when duel is set. */
    static Console arena(Path dir, boolean duel) {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al op", "join bo", "join cy", "as al /arena create a1", "as al /arena edit a1",
                "tp al 5 64 0", "click al 12", "tp al -5 64 0", "click al 14");
        // New arenas take game.default-mode (waves); the mode button steps round to the duel.
        while (duel && !run(c, "inv al").contains("Current: 1v1 Duel")) run(c, "click al 21");
        run(c, "tp al 100 64 100");
        return c;
    }

    @Test
    void twoQueuedPlayersStartADuel() {
        Console c = arena(dir, true);
        run(c, "sign al 1 64 5 [queue]|a1||", "sign al 2 64 5 [arena]|a1||", "tick 1");
        assertTrue(run(c, "rightclick al 1 64 5").contains("[al] [Arena] Joined the queue for a1 (position 1)"));
        assertTrue(run(c, "tick 100", "look 1 64 5").contains("[Queue] | a1 | 1 waiting"));
        assertEquals(List.of("1 true 1"), c.run("papi al %arena_queue_position% %arena_in_queue% %arena_queue_a1%"));

        String found = run(c, "rightclick bo 2 64 5");
        assertTrue(found.contains("[al] [Arena] Opponent found: bo") && found.contains("[bo] [Arena] Opponent found: al"), found);
        String fight = run(c, "tick 105");
        assertTrue(fight.contains("[bo] title: FIGHT!"), fight);
        assertEquals(List.of("bo 2:00 N/A false 0"), c.run("papi al %arena_opponent% %arena_time_left% %arena_queue_position% %arena_in_queue% %arena_queue_a1%"));
        assertTrue(run(c, "as cy /join a1").contains("Arena is currently in use."));
        assertTrue(run(c, "as al /duel menu cy", "click al 13", "click al 0").contains("[al] [Arena] You're already in a match."));

        // The Select Arena menu queues while the arena is busy; the queue starts once it is free.
        run(c, "join dy", "as cy /duel menu al", "click cy 13", "click cy 0", "as dy /duel menu al", "click dy 13", "click dy 0");
        assertTrue(run(c, "kill bo al", "tick 81").contains("[cy] [Arena] Opponent found: dy"));
    }

    @Test
    void joinCommandQueuesAndLeaves() {
        Console c = arena(dir, true);
        assertTrue(run(c, "as bo /join").contains("menu: Arenas"));
        assertTrue(run(c, "as bo /join zz").contains("Arena not found."));
        run(c, "as bo /join A1");
        assertTrue(run(c, "as bo /join a1").contains("You're already in a queue."));
        assertTrue(run(c, "as bo /join leave").contains("Left the queue."));
        assertTrue(run(c, "as bo /join leave").contains("You're not in a queue."));
        assertEquals(List.of("N/A false"), c.run("papi bo %arena_queue_position% %arena_in_queue%"));
        assertEquals(List.of("leave", "a1"), c.run("tab bo /join "));

        // A quitting player leaves the queue, so the next one waits first in line.
        run(c, "as bo /join a1", "quit bo");
        assertTrue(run(c, "as cy /join a1").contains("Joined the queue for a1 (position 1)"));
        run(c, "as al /arena edit a1", "click al 10");
        assertTrue(run(c, "as al /join a1").contains("Arena is disabled."));
    }

    @Test
    void otherModesGoStraightIntoTheSession() {
        Console c = arena(dir, false);
        String joined = run(c, "as bo /join a1");
        assertTrue(joined.contains("[bo] [Arena] bo joined! (1/4)"), joined);
        assertEquals(List.of("true false 0"), c.run("papi bo %arena_in_game% %arena_in_queue% %arena_queue_a1%"));
        // The waiting lobby shows as joinable in the browser, and clicking it joins.
        String browser = run(c, "as cy /join", "inv cy");
        assertTrue(browser.contains("Status Open Lobby") && browser.contains("Click to join"), browser);
        assertTrue(run(c, "click cy 9").contains("[cy] [Arena] cy joined! (2/4)"));
        // The lobby holds the only arena, so no duel is sent into it.
        assertTrue(run(c, "join di", "as al /duel di").contains("No arena available."));

        // Every arena and every open game gets a slot, past the first rows: 19 of each.
        for (int i = 2; i <= 19; i++) run(c, "as al /arena create b" + i, "as al /game create b" + i);
        assertEquals(19, run(c, "as di /join", "inv di").lines().filter(s -> s.contains("Status ")).count());
        assertEquals(19, run(c, "as di /game", "inv di").lines().filter(s -> s.contains("game:")).count());
    }

    @Test
    void oneArenaHoldsOneThingAtATime() {
        // A duel-mode arena with a waiting game: the queue joins it, no duel starts inside.
        Console c = arena(dir, true);
        run(c, "as al /game create a1", "as bo /join a1");
        String joined = run(c, "as cy /join a1", "tick 20");
        assertTrue(joined.contains("[cy] [Arena] cy joined! (2/2)") && !joined.contains("Opponent found"), joined);
        c.run("stop");

        // A waves arena, Max Players 1, held by a duel: the player queued from the Select Arena menu
        // gets a game only once the duel is over.
        PlayerState.clearAll();
        c = arena(dir.resolve("w"), false);
        run(c, "as al /arena edit a1", "click al 25", "click al 20 right", "click al 20 right", "click al 20 right");
        run(c, "join dy", "as al /duel bo", "as bo /duel accept", "as cy /duel menu dy", "click cy 13", "click cy 0");
        assertEquals(List.of("[cy] [Arena] No active games."), c.run("as cy /game list"));
        assertTrue(run(c, "tick 120", "kill bo al", "tick 100").contains("[cy] [Arena] cy joined! (1/1)"));
    }

    @Test
    void infoStatsAndBrokenSigns() {
        Console c = arena(dir, true);
        run(c, "sign al 3 64 5 [info]|a1||", "sign al 4 64 5 [stats]|a1||", "tick 1");
        assertTrue(run(c, "rightclick bo 3 64 5").contains("[bo]  Mode: 1v1 Duel"));
        assertTrue(run(c, "rightclick bo 4 64 5").contains("[bo] menu: Your Stats"));
        assertTrue(run(c, "break bo 3 64 5").contains("No permission to break arena signs."));
        assertTrue(run(c, "look 3 64 5").contains("OAK_SIGN"));
        assertTrue(run(c, "break al 3 64 5").contains("Arena sign removed."));
    }
}
