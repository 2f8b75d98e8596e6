/*
 * Plays duels end to end through Console commands: wagered and plain challenges, the checks that
 * refuse them, denial and expiry, a draw when time runs out, quits, the duel menu with tab
 * completion, and direct calls to DuelManager.startMatch. Every test builds arena a1 through
 * arena(), which can leave named plugins out of the server. PlayerState keeps saved player states
 * statically, so clearStates empties it before and after each test. Results are read from console
 * lines that start with the receiving player's name in brackets, and from placeholders through
 * papi.
 */
package AM.arenaMaker.duel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.util.PlayerState;
import standin.server.Console;

/** /duel challenges, the match they start, and what DuelListener lets through. */
class DuelTest {

    /**
     * A new plugin folder for each test, so no arena, balance or stat is carried over.
     */
    @TempDir Path dir;

    /** Saved player states are static, and the players' ids come from their names: none may carry over between tests. */
    @BeforeEach @AfterEach
    void clearStates() { PlayerState.clearAll(); }

    /**
     * Joins every output line of every command, newline-terminated, into one string that can be
     * searched.
     */
    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /** al (op), bo and cy online, arena a1 with bounds and both spawns, al and bo with $500. */
    static Console arena(Path dir, String... without) {
        // The names in without are passed to Console.start as plugins to leave out of the server.
        Console c = Console.start(dir.resolve("ArenaMaker"), without);
        // al and bo end far from the arena so later status checks can tell that a match sent them
        // back to where they stood.
        run(c, "join al op", "join bo", "join cy", "as al /arena create a1", "select al -20 60 -20 20 80 20",
                "as al /arena setbounds a1", "as al /arena edit a1", "tp al 5 64 0", "click al 12",
                "tp al -5 64 0", "click al 14", "tp al 100 64 100", "tp bo 120 64 120");
        // Balances are set only when no plugin is left out; wagerNeedsTheEconomy drops Vault and
        // sends no money commands.
        if (without.length == 0) run(c, "money al 500", "money bo 500");
        return c;
    }

    @Test
    void wageredDuelPaysWinnerAndRestoresBoth() {
        Console c = arena(dir);
        // bo's three stone show afterwards that the inventory held before the duel is handed back.
        run(c, "hold bo STONE 3");
        String sent = run(c, "as al /duel bo 100");
        assertTrue(sent.contains("[al] [Arena] Duel request sent to bo for $100.00"), sent);
        assertTrue(sent.contains("[bo] [Arena] al challenged you to a duel in a1 for $100.00"), sent);
        assertTrue(sent.contains("[bo] [Arena] Type /duel accept or /duel deny within 60s."), sent);

        // At 20 ticks a second, 90 ticks reach the last second of the countdown: bo saw 5 when it
        // began and al sees 1 by now.
        String countdown = run(c, "as bo /duel accept", "tick 90");
        assertTrue(countdown.contains("[al] [Arena] bo accepted your duel!"), countdown);
        assertTrue(countdown.contains("[bo] title: 5 | Get ready!") && countdown.contains("[al] title: 1 | Get ready!"), countdown);
        // No damage before the fight starts, none from outsiders after.
        run(c, "damage al bo 5", "tick 15", "damage cy bo 5");
        assertTrue(run(c, "status bo").contains("health 20.0/20.0"));
        run(c, "damage al bo 5");
        assertTrue(run(c, "status bo").contains("health 15.0/20.0"));

        // bo dies with al as the killer; one tick lets the match end.
        String end = run(c, "kill bo al", "tick 1");
        assertTrue(end.contains("[al] title: VICTORY! | +$100.00") && end.contains("[bo] title: DEFEAT | -$100.00"), end);
        assertTrue(end.contains("[al] [Arena] You received the victory reward!"), end);
        // bo is not left lying dead after the match ends.
        assertFalse(run(c, "status bo").contains("dead"));
        // $500 + the $100 wager + the $100 win reward.
        assertEquals(List.of("al: $700.00"), c.run("money al"));
        // bo's $500 less the $100 wager.
        assertEquals(List.of("bo: $400.00"), c.run("money bo"));
        // al's earnings show $100.00 although his balance rose by $200, and both players have $100
        // counted as wagered.
        assertEquals(List.of("1 $100.00 $100.00 1"), c.run("papi al %arena_wins% %arena_wagered% %arena_earnings% %arena_kills%"));
        assertEquals(List.of("1 $100.00 1"), c.run("papi bo %arena_losses% %arena_wagered% %arena_deaths%"));

        // 60 ticks after the end both players are returned: bo's health, food, level, experience,
        // game mode and position are as before, and so are his items.
        run(c, "tick 60");
        assertTrue(run(c, "status bo").contains("health 20.0/20.0, food 20, level 0, exp 0.00, SURVIVAL, at world 120.0 64.0 120.0"));
        assertTrue(run(c, "items bo").contains("0: STONE x3"));
        assertTrue(run(c, "status al").contains("at world 100.0 64.0 100.0"));
        assertEquals(List.of("false"), c.run("papi al %arena_in_match%"));
    }

    @Test
    void challengesThatAreRefused() {
        Console c = arena(dir);
        assertTrue(run(c, "as al /duel al").contains("You can't duel yourself."));
        assertTrue(run(c, "as al /duel zed").contains("Player not found."));
        assertTrue(run(c, "as al /duel bo -5").contains("Invalid wager."));
        assertTrue(run(c, "as al /duel bo 600").contains("You can't afford that wager."));
        // cy was never given money, so the wager is refused for the target's balance as well as
        // the challenger's.
        assertTrue(run(c, "as al /duel cy 100").contains("cy can't afford that wager."));
        assertTrue(run(c, "as bo /duel accept").contains("No pending duel request."));
        // Money may have moved since the challenge: the wager is checked again at accept.
        run(c, "as al /duel bo 100", "money bo 40");
        // bo now holds $40, less than the $100 wager, so the accepting player is checked first.
        assertTrue(run(c, "as bo /duel accept").contains("You can't afford that wager."));
        run(c, "money bo 500", "money al 40");
        // With bo paid again and al down to $40, the challenger's balance is checked at accept
        // too.
        assertTrue(run(c, "as bo /duel accept").contains("al can't afford that wager."));
        // Failed accepts leave no match and count nothing as wagered.
        assertEquals(List.of("false $0.00"), c.run("papi al %arena_in_match% %arena_wagered%"));
        run(c, "money al 500");
        // A challenger who went into a game since is busy: accepting must not pull them out of it.
        run(c, "as al /duel bo", "as al /game create a1 waves", "as al /game join a1");
        assertTrue(run(c, "as bo /duel accept").contains("al is busy."));
        // al stays in the game, and no match is started.
        assertEquals(List.of("true false"), c.run("papi al %arena_in_game% %arena_in_match%"));
        run(c, "as al /game leave");

        // This time al and bo are fighting, so both are busy for anyone else.
        run(c, "as al /duel bo", "as bo /duel accept");
        assertTrue(run(c, "as cy /duel bo").contains("bo is busy."));
        assertTrue(run(c, "as al /duel cy").contains("You're already in a match."));
        // The only arena is taken.
        run(c, "join di");
        assertTrue(run(c, "as cy /duel di").contains("No arena available."));
        // An arena without spawns cancels the match at once: nothing is counted as wagered.
        run(c, "as al /arena create a2", "as cy /duel di");
        String cancelled = run(c, "as di /duel accept");
        // Both the reason and a message to di show when the match cannot start.
        assertTrue(cancelled.contains("Arena is incomplete") && cancelled.contains("[di] [Arena] Could not start the duel."), cancelled);
        assertEquals(List.of("$0.00 false"), c.run("papi di %arena_wagered% %arena_in_match%"));
    }

    @Test
    void deniedAndExpiredRequests() {
        Console c = arena(dir);
        run(c, "as al /duel bo");
        String denied = run(c, "as bo /duel deny");
        assertTrue(denied.contains("[bo] [Arena] Duel request denied.") && denied.contains("[al] [Arena] bo denied your duel request."), denied);
        assertTrue(run(c, "as bo /duel deny").contains("No pending duel request."));

        // A request lasts duel.request-timeout (60 s): still there just before, gone after.
        run(c, "as al /duel bo", "tick 1199");
        // The deny reaches al, so the request still existed after 1199 ticks.
        assertTrue(run(c, "as bo /duel deny").contains("[al] [Arena] bo denied your duel request."));
        run(c, "as al /duel bo", "tick 1201");
        // Two ticks more than 60 seconds (1200 ticks) and the request is gone.
        assertTrue(run(c, "as bo /duel accept").contains("No pending duel request."));
        assertEquals(List.of("false"), c.run("papi bo %arena_in_match%"));
    }

    @Test
    void wagerNeedsTheEconomy() {
        // Started without Vault, so no balances are set either.
        Console c = arena(dir, "Vault");
        assertTrue(run(c, "as al /duel bo 10").contains("Wagers need an economy plugin."));
        // Without a wager a challenge still goes through.
        assertTrue(run(c, "as al /duel bo").contains("Duel request sent to bo"));
    }

    @Test
    void drawWhenTheTimeRunsOut() {
        Console c = arena(dir);
        run(c, "as al /duel bo", "as bo /duel accept", "tick 105");
        // 105 ticks after accept the fight is running with two minutes on the clock.
        assertEquals(List.of("2:00"), c.run("papi al %arena_time_left%"));
        // 2400 ticks are 120 seconds, enough to run the clock out.
        String draw = run(c, "tick 2400");
        assertTrue(draw.contains("[al] title: DRAW | Time ran out!"), draw);
        // A draw counts for bo as a draw and not as a loss.
        assertEquals(List.of("1 0"), c.run("papi bo %arena_draws% %arena_losses%"));
    }

    @Test
    void quittingCancelsOrLoses() {
        Console c = arena(dir);
        // A quit during the countdown cancels without a result.
        run(c, "as al /duel bo", "as bo /duel accept", "tick 20", "quit bo");
        // al is sent back to where he stood before the challenge.
        assertTrue(run(c, "status al").contains("at world 100.0 64.0 100.0"));
        assertEquals(List.of("false 0 0"), c.run("papi al %arena_in_match% %arena_wins% %arena_draws%"));

        // A quit during the fight loses it.
        run(c, "as al /duel cy", "as cy /duel accept", "tick 105", "quit cy");
        assertEquals(List.of("1"), c.run("papi al %arena_wins%"));
        // 61 ticks after the quit al is back at his own position.
        run(c, "tick 61");
        assertTrue(run(c, "status al").contains("at world 100.0 64.0 100.0"));
    }

    /** Held elsewhere, a player is kept out of a new match, and that other place keeps their saved state. */
    @Test
    void matchesLeaveAPlayerHeldElsewhereAlone() {
        Console c = arena(dir);
        ArenaMaker plugin = (ArenaMaker) c.plugin();
        run(c, "join di", "as al /arena create a2", "as al /duel bo", "as bo /duel accept");
        Arena a2 = plugin.getArenaManager().get("a2");
        UUID al = Bukkit.getPlayer("al").getUniqueId(), cy = Bukkit.getPlayer("cy").getUniqueId();
        // al is already fighting bo, so a second match naming al in a2 is refused.
        assertFalse(plugin.getDuelManager().startMatch(new DuelRequest(cy, al, a2, null, 0, 60)));
        // The refused start leaves al's match with bo as it was.
        assertEquals(List.of("true"), c.run("papi al %arena_in_match%"));

        // cy is now in a waves game in a2, and a3 is a new arena with no spawns.
        run(c, "as al /game create a2 waves", "as cy /game join a2", "as al /arena create a3");
        Arena a3 = plugin.getArenaManager().get("a3");
        plugin.getDuelManager().startMatch(new DuelRequest(Bukkit.getPlayer("di").getUniqueId(), cy, a3, null, 0, 60));
        // cy's state saved by the game is still there after the match attempt.
        assertTrue(PlayerState.has(cy));
        assertEquals(List.of("true false"), c.run("papi cy %arena_in_game% %arena_in_match%"));
    }

    @Test
    void duelMenuAndTabCompletion() {
        Console c = arena(dir);
        String menu = run(c, "as al /duel menu bo", "inv al");
        // Slot 22 of the duel menu is the send button, and its lore names the target.
        assertTrue(menu.contains("22: EMERALD x1 \"Send Challenge\" [To: bo"), menu);
        // The wager button only points to the command form.
        assertTrue(run(c, "click al 15").contains("Use /duel <player> <wager> to set a wager."));
        // Slot 11 opens the kit picker and slot 13 the arena picker, which lists a1 as a grass
        // block.
        assertTrue(run(c, "as al /duel menu bo", "click al 11", "inv al").contains("Select Kit"));
        assertTrue(run(c, "as al /duel menu bo", "click al 13", "inv al").contains("0: GRASS_BLOCK x1 \"a1\""));
        // The kit picked in the menu is the one the challenge is fought with.
        run(c, "hold al IRON_AXE", "as al /kit create k1", "as al /duel menu bo", "click al 11");
        // Finds k1's slot in the open kit picker: the first inventory line naming "k1", and the
        // number before its colon.
        run(c, "click al " + run(c, "inv al").lines().filter(s -> s.contains("\"k1\"")).findFirst().orElseThrow().trim().split(":")[0]);
        assertTrue(run(c, "as al /duel menu bo", "click al 22").contains("[bo] [Arena] al challenged you to a duel in a1"));
        // k1 was made from the iron axe al held, and bo receives it once the match starts.
        assertTrue(run(c, "as bo /duel accept", "items bo").contains("0: IRON_AXE x1"));
        assertTrue(run(c, "as al /duel menu").contains("Usage: /duel menu <player>"));
        assertTrue(run(c, "as al /duel menu al").contains("You can't duel yourself."));

        // Subcommands come first, then online players other than the sender.
        assertEquals(List.of("accept", "deny", "menu", "bo", "cy"), c.run("tab al /duel "));
        assertEquals(List.of("bo"), c.run("tab al /duel menu b"));
    }
}
