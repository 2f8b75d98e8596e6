package AM.arenaMaker.reward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AM.arenaMaker.ArenaMaker;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** The win reward and the Vault hook: wagers, money and message, and running without Vault. */
class RewardTest {

    @TempDir Path dir;

    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /** al challenges bo for 100 with 500 each, bo accepts, and the countdown runs out. */
    static Console wagerDuel(Path folder) {
        Console c = Console.start(folder);
        run(c, "join al op", "join bo", "as al /arena create a1", "select al -20 60 -20 20 80 20",
                "as al /arena setbounds a1", "as al /arena edit a1", "tp al 5 64 0", "click al 12",
                "tp al -5 64 0", "click al 14", "money al 500", "money bo 500",
                "as al /duel bo 100", "as bo /duel accept", "tick 120");
        return c;
    }

    @Test
    void duelWinnerGetsWagerAndWinReward() {
        Console c = wagerDuel(dir.resolve("ArenaMaker"));
        String end = run(c, "kill bo al", "tick 2");
        assertTrue(end.contains("[al] title: VICTORY! | +$100.00"), end);
        assertTrue(end.contains("[al] [Arena] You received the victory reward!"), end);
        // 100 from bo's wager plus the shipped win reward of 100.
        assertEquals(List.of("al: $700.00"), c.run("money al"));
        assertEquals(List.of("bo: $400.00"), c.run("money bo"));
        // PlayerState keeps saved players in a static map: let the restore run before the next test.
        run(c, "tick 100");
    }

    @Test
    void wagerTheLoserCannotCoverMovesNothing() {
        Console c = wagerDuel(dir.resolve("ArenaMaker"));
        run(c, "money bo 50", "kill bo al", "tick 2");
        // Only the win reward reaches al; bo keeps his 50.
        assertEquals(List.of("al: $600.00"), c.run("money al"));
        assertEquals(List.of("bo: $50.00"), c.run("money bo"));
        run(c, "tick 100");
    }

    @Test
    void withoutVaultRewardsSkipMoneyAndAmountsStillFormat() {
        Console c = Console.start(dir.resolve("ArenaMaker"), "Vault");
        run(c, "join al");
        ArenaMaker plugin = (ArenaMaker) c.plugin();
        plugin.getRewardManager().get("win").give(c.server().getPlayer("al"), plugin);

        assertNull(plugin.getRewardManager().get("none"));
        assertEquals(List.of("$0.00"), c.run("papi al %arena_earnings%"));
        assertTrue(run(c, "as al /stats", "inv al").contains("[Earnings: $0.00 / Wagered: $0.00]"));
    }
}
