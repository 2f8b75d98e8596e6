package AM.arenaMaker.reward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AM.arenaMaker.ArenaMaker;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** The win reward and the Vault hook: wagers, money, items, commands, and running without Vault. */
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
    void itemsOverflowToTheFeetAndCommandsRunForThePlayer() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al");
        ArenaMaker plugin = (ArenaMaker) c.plugin();
        plugin.getConfig().set("rewards.big.items", List.of("DIAMOND:3", "NOPE:1"));
        plugin.getConfig().set("rewards.big.commands", List.of("give {player} GOLD_INGOT 2"));
        Player al = c.server().getPlayer("al");
        for (int i = 0; i < 35; i++) al.getInventory().setItem(i, new ItemStack(Material.STONE, 64));

        plugin.getRewardManager().get("big").give(al, plugin);

        // The one free slot takes the diamonds; the command's gold no longer fits and drops.
        assertTrue(run(c, "items al").contains("35: DIAMOND x3"));
        List<ItemStack> dropped = al.getWorld().getEntities().stream()
                .filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack()).toList();
        assertEquals(List.of(new ItemStack(Material.GOLD_INGOT, 2)), dropped);
        assertNull(plugin.getRewardManager().get("none"));
    }

    @Test
    void withoutVaultRewardsSkipMoneyAndAmountsStillFormat() {
        Console c = Console.start(dir.resolve("ArenaMaker"), "Vault");
        run(c, "join al");
        ArenaMaker plugin = (ArenaMaker) c.plugin();
        plugin.getConfig().set("rewards.win.items", List.of("EMERALD"));
        plugin.getRewardManager().get("win").give(c.server().getPlayer("al"), plugin);

        assertTrue(run(c, "items al").contains("0: EMERALD x1"));
        assertEquals(List.of("$0.00"), c.run("papi al %arena_earnings%"));
        assertTrue(run(c, "as al /stats", "inv al").contains("[Earnings: $0.00 / Wagered: $0.00]"));
    }
}
