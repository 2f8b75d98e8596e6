/*
 * Tests the kit commands and menus by feeding text lines to a Console and matching the text it
 * prints back. Each test starts a server on a temporary data folder. The first test then stops it
 * and starts a second server on the same folder, so what the kit editor saved must load back from
 * there. run gathers the output of a batch of lines, and slotOf reads a slot number out of an
 * inventory dump so clicks need not hard-code menu positions.
 */
package AM.arenaMaker.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Console;

/** /kit and the kit menus as an admin uses them, and kits.yml across a restart. */
class KitTest {

    @TempDir Path dir;

    /**
     * Runs each line in order and joins every printed line with a newline, so one contains check
     * covers the whole batch.
     */
    static String run(Console c, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) c.run(line).forEach(s -> out.append(s).append('\n'));
        return out.toString();
    }

    /** The menu slot of the entry whose display name is the given text. */
    static int slotOf(String inv, String name) {
        for (String line : inv.split("\n")) {
            // Dump lines look like '  4: GOLDEN_APPLE x1 "k1" ...'; the quoted name is matched,
            // and the text before the first colon, once trimmed, is parsed as the slot, here 4.
            if (line.contains("\"" + name + "\"")) return Integer.parseInt(line.trim().split(":")[0]);
        }
        // Fails with the whole dump, so a missing entry shows what the menu did hold.
        throw new AssertionError(name + " not in\n" + inv);
    }

    @Test
    void kitFromInventoryIsGivenExactlyAndLoadsBack() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        // Both players are ops, so both may use /kit; al holds the sword that the kit will copy
        // into slot 0.
        run(c, "join al op", "join bo op", "hold al DIAMOND_SWORD");
        Player al = c.server().getPlayer("al");
        al.getInventory().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
        al.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));

        // The id is typed as K1 but reported as k1, so ids are kept in lower case.
        assertTrue(run(c, "as al /kit create K1").contains("[al] [Arena] Created kit k1"));
        assertTrue(run(c, "as al /kit list").contains("[al]  k1 (k1)"));

        // bo's own things go: the kit replaces inventory and armour, and adds its effect.
        run(c, "hold bo DIRT 5");
        c.server().getPlayer("bo").getInventory().setHelmet(new ItemStack(Material.LEATHER_HELMET));
        String menu = run(c, "as bo /kit", "inv bo");
        // The slot is looked up by the kit's name in bo's menu; a right click there gives bo the
        // kit's contents.
        assertTrue(run(c, "click bo " + slotOf(menu, "k1") + " right").contains("Kit previewed!"));
        String items = run(c, "items bo");
        assertTrue(items.contains("0: DIAMOND_SWORD x1") && items.contains("chestplate: IRON_CHESTPLATE x1"), items);
        assertFalse(items.contains("DIRT") || items.contains("helmet"), items);
        assertTrue(run(c, "status bo").contains("effect SPEED 2 (600 ticks)"));

        // The kit holds copies, whether made or updated: a later change to al's sword does not reach it.
        run(c, "as al /kit edit k1", "click al 19");
        // Grows al's live sword to 5 after the update; the kit must still hold a single sword.
        al.getInventory().getItemInMainHand().setAmount(5);
        // Slot 21 is clicked while al holds a golden apple, which the reloaded menu shows as the
        // kit's icon; stop shuts the first server down.
        run(c, "hold al GOLDEN_APPLE", "click al 21", "stop");

        // A second server on the same folder must read the saved kit back.
        c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join cy op");
        assertTrue(run(c, "as cy /kit edit k1", "inv cy").contains("4: GOLDEN_APPLE x1 \"k1\" [ID: k1 / Effects: 1]"));
        // Slot 23 applies the kit to cy, who must get the same items and effect that bo got.
        assertTrue(run(c, "click cy 23").contains("Kit applied!"));
        items = run(c, "items cy");
        assertTrue(items.contains("0: DIAMOND_SWORD x1") && items.contains("chestplate: IRON_CHESTPLATE x1"), items);
        assertTrue(run(c, "status cy").contains("effect SPEED 2 (600 ticks)"));
    }

    @Test
    void commandErrorsAndCompletion() {
        Console c = Console.start(dir.resolve("ArenaMaker"));
        run(c, "join al op", "join bo");
        assertTrue(run(c, "as al /kit").contains("[al] menu: Manage Kits"));
        assertTrue(run(c, "as al /kit create").contains("Usage: /kit create <id>"));
        // pvp and tank exist on a fresh folder with no kit ever created, so they come with the
        // plug-in's defaults.
        assertTrue(run(c, "as al /kit create pvp").contains("Kit already exists."));
        assertTrue(run(c, "as al /kit edit nope").contains("Kit not found."));
        assertTrue(run(c, "as al /kit delete nope").contains("Kit not found."));
        assertTrue(run(c, "as al /kit delete tank").contains("Deleted kit tank"));
        assertFalse(run(c, "as al /kit list").contains("tank"));
        // bo joined without op, so the menu and each subcommand are refused.
        assertTrue(run(c, "as bo /kit").contains("[bo] [Arena] No permission."));
        assertTrue(run(c, "as bo /kit create b").contains("[bo] [Arena] No permission."));

        // Completion filters subcommands and kit ids by the typed prefix.
        assertEquals(List.of("edit"), c.run("tab al /kit e"));
        assertEquals(List.of("pvp"), c.run("tab al /kit edit p"));
        // create takes a new id, so nothing is offered.
        assertEquals(List.of(), c.run("tab al /kit create "));
    }
}
