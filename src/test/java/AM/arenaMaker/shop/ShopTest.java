/*
 * Tests the shop feature through a Console. The first test builds shop s2 with commands and the
 * editor menus, restarts on the same data folder and checks what loaded back. The second test
 * wires s2 into arena a1 and buys from it during a waves game. The field c holds the running
 * Console, so the AfterEach hook stops whichever console a test started last, including one
 * started after a restart.
 */
package AM.arenaMaker.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** /shop and its editor menus, shops.yml, and what a player can buy in a game. */
class ShopTest {

    @TempDir Path dir;
    /**
     * Reassigned on restart; it stays null if a test fails before starting a console, which the
     * stop hook checks for.
     */
    Console c;

    @AfterEach
    void stop() { if (c != null) c.run("stop"); }

    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    static void has(String out, String text) {
        assertTrue(out.contains(text), "no \"" + text + "\" in:\n" + out);
    }

    @Test
    void shopCommandsAndEditorMenusSaveAndLoadBack() {
        Path data = dir.resolve("ArenaMaker");
        c = Console.start(data);
        run(c, "join sam op", "join tim");
        has(run(c, "as tim /shop list"), "No permission.");
        has(run(c, "as sam /shop create s2"), "Created shop s2");
        // Adds the held stack of two diamonds under the id gem at 120 points; the id typed as Gem
        // is echoed in lower case.
        has(run(c, "hold sam DIAMOND 2", "as sam /shop additem s2 Gem 120"), "Added gem to s2 for 120 pts");
        // No cost is given; after the editor adds 10 the cost reads 110, so the default is 100.
        run(c, "hold sam IRON_SWORD", "as sam /shop additem s2 blade");
        // Item ids are stored lower-case and found in any case.
        has(run(c, "as sam /shop setcost s2 GEM 150"), "Set gem cost to 150");
        has(run(c, "as sam /shop settier s2 gem elite"), "Set gem tier to Elite");
        // mythic is not a tier name, so the tier stays Elite.
        has(run(c, "as sam /shop settier s2 gem mythic"), "Invalid tier.");
        run(c, "as sam /shop setlimit s2 gem 1");
        has(run(c, "as sam /shop rename s2 Gem Store"), "Renamed shop s2 to Gem Store");
        has(run(c, "as sam /shop rename s2"), "Usage: /shop rename <shop> <new name>");
        has(run(c, "as sam /shop rename zz Nope"), "Shop not found.");
        assertEquals(List.of("rename", "removeitem"), c.run("tab sam /shop re"));
        // Completing the shop argument lists shop ids such as s2.
        assertTrue(c.run("tab sam /shop rename ").contains("s2"));

        // Editor: right-click steps blade's tier STARTER -> BASIC, Sort puts it before the Elite gem,
        // the item menu adds 10 to its cost, and Rename points to the command.
        has(run(c, "as sam /shop edit s2"), "menu: Edit Shop: Gem Store");
        has(run(c, "click sam 1 right"), "Tier: Basic");
        has(run(c, "click sam 41"), "Sorted 2 items by tier and cost.");
        // After the sort, slot 0 opens blade's item menu and slot 19 adds 10 to its cost: 100
        // becomes 110.
        run(c, "click sam 0", "click sam 19");
        has(run(c, "inv sam"), "Current: 110 points");
        run(c, "click sam 44");
        has(run(c, "click sam 39"), "Use: /shop rename s2 <new name>");

        // The first server is stopped before a second one starts on the same folder, which must
        // read shops.yml back.
        run(c, "stop");
        c = Console.start(data);
        run(c, "join sam op");
        String info = run(c, "as sam /shop info s2");
        has(info, "Name: Gem Store");
        // indexOf compares positions: blade (Basic, 110) must print before gem (Elite, 150), so
        // the sorted order survived the restart.
        assertTrue(info.indexOf("blade - Iron Sword (110 pts)") < info.indexOf("gem - Diamond (150 pts)"), info);
        // Opens the first item's menu and then the tier picker, whose Elite entry names its unlock
        // wave.
        has(run(c, "as sam /shop edit s2", "click sam 1", "click sam 21"), "menu: Select Tier");
        has(run(c, "inv sam"), "\"Elite\" [Unlocks at wave 6");
        // The default shop's food stacks hold what their names promise.
        Shop shop = ((AM.arenaMaker.ArenaMaker) c.plugin()).getShopManager().getDefault();
        // Reads the default shop's stacks straight from the loaded manager: 4 golden carrots and 8
        // steaks.
        assertEquals(List.of(4, 8), List.of(shop.getItem("golden_carrot").getItem().getAmount(), shop.getItem("steak").getItem().getAmount()));
        // The default shop's bows keep their arrows across the restart.
        assertEquals(List.of(new org.bukkit.inventory.ItemStack(org.bukkit.Material.ARROW, 32)),
                ((AM.arenaMaker.ArenaMaker) c.plugin()).getShopManager().getDefault().getItem("power_bow").getExtraItems());
    }

    @Test
    void purchasesTakePointsWithinTiersLimitsAndBalance() {
        c = Console.start(dir.resolve("ArenaMaker"));
        // sam builds a1 with bounds and both spawns and then steps off it. sam also makes s2 with
        // gem at 100 and a limit of one, star at 9999, and sword at 50 in the Basic tier.
        run(c, "join sam op", "join tim", "as sam /arena create a1", "select sam 0 63 0 30 70 30",
                "as sam /arena setbounds a1", "as sam /arena edit a1", "tp sam 10 64 10", "click sam 12",
                "tp sam 20 64 20", "click sam 14", "tp sam 100 64 100",
                "as sam /shop create s2", "hold sam DIAMOND", "as sam /shop additem s2 gem 100",
                "as sam /shop setlimit s2 gem 1", "hold sam NETHER_STAR", "as sam /shop additem s2 star 9999",
                "hold sam STONE_SWORD", "as sam /shop additem s2 sword 50", "as sam /shop settier s2 sword basic");
        run(c, "as sam /arena edit a1", "click sam 30");
        for (String line : c.run("inv sam")) {
            // The shop entry's slot is read from the dump line that carries ID: s2 rather than
            // fixed; clicking it sets s2 as a1's shop.
            if (line.startsWith("  ") && line.contains("ID: s2")) run(c, "click sam " + line.trim().split(":")[0]);
        }
        has(run(c, "as sam /arena edit a1", "inv sam"), "Current: s2");

        // tim joins a waves game on a1 and readies up; 110 ticks later /game shop opens.
        run(c, "as sam /game create a1 waves", "as tim /game join a1", "as tim /game ready", "tick 110");
        has(run(c, "as tim /game shop"), "menu: Shop");
        // Sorted by tier then cost: gem 10, star 11, sword (Basic) 12.
        has(run(c, "click tim 10"), "Purchased Diamond for 100 pts!");
        // 400 remain after paying 100, so tim had 500 points.
        assertEquals(List.of("400"), c.run("papi tim %arena_game_points%"));
        has(run(c, "items tim"), "0: DIAMOND x1");
        // The limit of one was used up by the first purchase.
        has(run(c, "click tim 10"), "Max purchases reached for this item.");
        // 9999 is more than the 400 tim has, so the purchase is refused.
        has(run(c, "click tim 11"), "Not enough points! Need 9999.");
        // sword is in the Basic tier and is locked before wave 2.
        has(run(c, "click tim 12"), "Unlocks at wave 2.");
        assertEquals(List.of("400"), c.run("papi tim %arena_game_points%"));
        // A wave that starts while the shop stays open closes the sale.
        run(c, "hold tim 8", "tick 100", "use tim", "tick 20");
        has(run(c, "click tim 10"), "Shop is only available between waves!");
        // Still 400: none of the refused clicks took points.
        assertEquals(List.of("400"), c.run("papi tim %arena_game_points%"));
    }
}
