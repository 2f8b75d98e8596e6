/*
 * Drives a simulated server through Console text commands to check that the stats from one played
 * duel reach /stats, the stats and leaderboard menus, a leaderboard sign and the placeholders, and
 * that they come back after a restart from the same folder. The second test writes PlayerStats
 * directly through StatsManager and reads the rankings back through placeholders. run gathers
 * every output line into one newline-separated string for substring checks, and duelArena builds
 * the arena both tests rely on.
 */
package AM.arenaMaker.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AM.arenaMaker.ArenaMaker;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** Stats from a played duel in /stats, the leaderboards, signs and placeholders, and stats.yml. */
class StatsTest {

    /**
     * A fresh folder per test; the first test starts a second Console on the same subfolder, so
     * what the first server saved on stop is what the second one loads.
     */
    @TempDir Path dir;

    /**
     * Each line goes to Console.run in order, and every returned output line is appended with a
     * trailing newline; no lines gives an empty string.
     */
    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /** al and bo online and a duel arena a1 with bounds and both spawns. */
    static Console duelArena(Path folder) {
        Console c = Console.start(folder);
        // Clicks 12 and 14 in a1's edit menu are made at 5 64 0 and at -5 64 0, so the two spawns
        // are ten blocks apart inside the selected bounds.
        run(c, "join al op", "join bo", "as al /arena create a1", "select al -20 60 -20 20 80 20",
                "as al /arena setbounds a1", "as al /arena edit a1", "tp al 5 64 0", "click al 12",
                "tp al -5 64 0", "click al 14");
        return c;
    }

    @Test
    void duelResultShowsEverywhereAndAfterRestart() {
        Console c = duelArena(dir.resolve("ArenaMaker"));
        // 120 ticks carry the match past its countdown before bo is killed with al as the killer,
        // and the last 100 ticks let the match finish.
        run(c, "as al /duel bo", "as bo /duel accept", "tick 120", "kill bo al", "tick 100");

        String stats = run(c, "as al /stats", "inv al");
        // With no deaths the KDR shows the kill count itself, here 1.00; the rankings test relies
        // on the same rule with bo's 2 kills over 0 deaths.
        assertTrue(stats.contains("[Kills: 1 / Deaths: 0 / KDR: 1.00]"), stats);
        assertTrue(stats.contains("[Wins: 1 / Losses: 0 / Draws: 0 / Win Rate: 100.0%]"), stats);
        // ELO 1030 fits a start of 1000 plus 30 for one win, the same steps that give 1055 and
        // 1060 in the rankings test.
        assertTrue(stats.contains("\"al\" [Rank #1 / ELO: 1030]"), stats);
        // Slot 32 of the /arena menu opens the player's own stats menu, and slot 38 there opens
        // the kills leaderboard checked next.
        assertTrue(run(c, "as al /arena", "click al 32").contains("[al] menu: Your Stats"));
        String top = run(c, "click al 38", "inv al");
        assertTrue(top.contains("Leaderboard: Kills") && top.contains("0: PLAYER_HEAD x1 \"#1 al\" [Kills: 1"), top);
        assertTrue(top.contains("1: PLAYER_HEAD x1 \"#2 bo\" [Kills: 0"), top);
        assertTrue(run(c, "as bo /stats top kills", "inv bo").contains("0: PLAYER_HEAD x1 \"#1 al\""));
        // With no category /stats top opens the ELO leaderboard.
        assertTrue(run(c, "as bo /stats top", "inv bo").contains("Leaderboard: ELO"));
        assertTrue(run(c, "as bo /stats x").contains("Usage: /stats [top <wins|kills|elo|streak|earnings|kdr>]"));
        // Completion keeps only the categories starting with "k", in the order the usage line
        // lists them.
        assertEquals(List.of("kills", "kdr"), c.run("tab bo /stats top k"));

        // The '|' splits the sign's four lines; two ticks give the sign time to be filled in
        // before it is read.
        run(c, "sign al 30 64 30 [leaderboard]|kills|1|", "tick 2");
        assertTrue(run(c, "look 30 64 30").contains("[Leaderboard] | Top Kills | 1. al 1 | 2. bo 0"));
        run(c, "stop");

        // Same folder as before the stop, so every value read below comes from what was saved.
        c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al", "join bo");
        assertEquals(List.of("1 1 al 1030"), c.run("papi al %arena_wins% %arena_rank% %arena_top_kills_1_name% %arena_elo%"));
        assertEquals(List.of("1 2 1"), c.run("papi bo %arena_losses% %arena_rank% %arena_deaths%"));
        assertTrue(run(c, "look 30 64 30").contains("1. al 1 | 2. bo 0"));
    }

    @Test
    void rankingsOrderBestFirst() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al", "join bo", "join cy");
        StatsManager sm = ((ArenaMaker) c.plugin()).getStatsManager();
        PlayerStats al = sm.get(c.server().getPlayer("al").getUniqueId());
        PlayerStats bo = sm.get(c.server().getPlayer("bo").getUniqueId());
        // al: three wins then a loss (streak 0, best 3); bo: two wins in a row (streak 2).
        al.addWin(); al.addWin(); al.addWin(); al.addLoss();
        bo.addWin(); bo.addWin();
        // KDR: al 3 kills / 2 deaths = 1.5, bo 2 kills / 0 deaths = 2.0; al has more kills.
        al.addKill(); al.addKill(); al.addKill(); al.addDeath(); al.addDeath();
        bo.addKill(); bo.addKill();

        // The streak ranking is by best streak; ELO: al 1055, bo 1060, cy 1000.
        assertEquals(List.of("al bo bo al"), c.run("papi cy %arena_top_streak_1_name% %arena_top_kdr_1_name% "
                + "%arena_top_elo_1_name% %arena_top_kills_1_name%"));
        // al ranks second because bo's ELO of 1060 is higher than al's 1055; the top wins value is
        // al's 3; cy, who never played, is third on ELO.
        assertEquals(List.of("2 1060 3 cy"), c.run("papi al %arena_rank% %arena_top_elo_1_value% "
                + "%arena_top_wins_1_value% %arena_top_elo_3_name%"));
        // Positions past the end, zero or negative draw nothing rather than failing.
        assertEquals(List.of("[] [] []"), c.run("papi al [%arena_top_elo_4_name%] [%arena_top_kills_0_name%] [%arena_top_kills_-1_name%]"));
        // cy has no wins but still counts, so a limit of 10 returns all three known players.
        assertEquals(3, sm.getTopByWins(10).size());
    }
}
