package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuManager implements Listener {

    private final ArenaMaker plugin;
    /**
     * onClick matches these against the view title, so each must stay distinct from the other menu
     * titles in the plugin.
     */
    private final String ARENA_MENU = ChatColor.DARK_AQUA + "Select Arena";
    private final String KIT_MENU = ChatColor.DARK_AQUA + "Select Kit";
    private final String DUEL_MENU = ChatColor.DARK_AQUA + "Duel Settings";
    /** Kit ids picked in the kit menu, kept for the player's next challenge. */
    private final Map<UUID, String> selectedKits = new HashMap<>();

    public MenuManager(ArenaMaker plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Fills slots from 0 with enabled arenas; each item uses its preset's floor material.
     */
    public void openArenaMenu(Player player) {
        List<Arena> arenas = plugin.getArenaManager().getAll().stream()
                .filter(Arena::isEnabled)
                .toList();

        // One row for every nine arenas plus one more, capped at 54 and raised to at least 9: 8
        // arenas give 9 slots, 9 give 18 and 20 give 27.
        int size = Math.min(54, ((arenas.size() / 9) + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, Math.max(9, size), ARENA_MENU);

        int slot = 0;
        for (Arena arena : arenas) {
            // Only stops when the 54-slot cap is full, which needs more than 54 enabled arenas.
            if (slot >= inv.getSize()) break;
            // The status here asks only the duel manager, whereas the join menu also asks the game
            // manager.
            ItemStack item = createItem(arena.getPreset().getFloor(),
                    ChatColor.AQUA + arena.getName(),
                    ChatColor.GRAY + "Preset: " + arena.getPreset().getDisplay(),
                    ChatColor.GRAY + "Status: " + (plugin.getDuelManager().isArenaBusy(arena.getId()) ? 
                            ChatColor.RED + "In Use" : ChatColor.GREEN + "Available"),
                    "",
                    ChatColor.DARK_AQUA + "Click to select");
            // The arena id becomes the hidden key, appended after the four lore lines.
            setData(item, arena.getId());
            inv.setItem(slot++, item);
        }

        player.openInventory(inv);
    }

    public void openKitMenu(Player player) {
        Collection<Kit> kits = plugin.getKitManager().getAll();

        // Uses the same sizing as openArenaMenu, applied to all kits with no filtering.
        int size = Math.min(54, ((kits.size() / 9) + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, Math.max(9, size), KIT_MENU);

        int slot = 0;
        for (Kit kit : kits) {
            if (slot >= inv.getSize()) break;
            // The icon gets a new name and a fresh lore list before the key is added, so any lore
            // the icon had is replaced.
            ItemStack item = kit.getIconItem();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + kit.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "ID: " + kit.getId());
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Click to select");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            setData(item, kit.getId());
            inv.setItem(slot++, item);
        }

        player.openInventory(inv);
    }

    /**
     * Uses a fixed 27-slot layout. Only the send item carries a key: the target's name as it was
     * when the menu opened.
     */
    public void openDuelMenu(Player player, Player target) {
        Inventory inv = Bukkit.createInventory(null, 27, DUEL_MENU);

        inv.setItem(11, createItem(Material.DIAMOND_SWORD,
                ChatColor.AQUA + "Select Kit",
                ChatColor.GRAY + "Choose your kit",
                "",
                ChatColor.DARK_AQUA + "Click to select"));

        inv.setItem(13, createItem(Material.MAP,
                ChatColor.AQUA + "Select Arena",
                ChatColor.GRAY + "Choose an arena",
                "",
                ChatColor.DARK_AQUA + "Click to select"));

        // The wager line is fixed text; this menu stores no wager.
        inv.setItem(15, createItem(Material.GOLD_INGOT,
                ChatColor.AQUA + "Set Wager",
                ChatColor.GRAY + "Current: $0",
                "",
                ChatColor.DARK_AQUA + "Click to change"));

        inv.setItem(22, createItem(Material.EMERALD,
                ChatColor.GREEN + "Send Challenge",
                ChatColor.GRAY + "To: " + target.getName(),
                "",
                ChatColor.DARK_AQUA + "Click to send"));
        setData(inv.getItem(22), target.getName());

        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();

        // Clicks on empty slots return here; in these menus they are cancelled first, so no item
        // can be put into them.
        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) {
            if (title.equals(ARENA_MENU) || title.equals(KIT_MENU) || title.equals(DUEL_MENU)) event.setCancelled(true);
            return;
        }

        // The menu closes before the arena lookup, so an unknown id just closes it without a
        // message, and a known id puts the player in that arena's queue.
        if (title.equals(ARENA_MENU)) {
            event.setCancelled(true);
            String arenaId = getData(item);
            if (arenaId != null) {
                player.closeInventory();
                Arena arena = plugin.getArenaManager().get(arenaId);
                if (arena != null) {
                    plugin.getQueueManager().addToQueue(player, arena);
                }
            }
        } else if (title.equals(KIT_MENU)) {
            event.setCancelled(true);
            String kitId = getData(item);
            if (kitId != null) {
                player.closeInventory();
                Kit kit = plugin.getKitManager().get(kitId);
                if (kit != null) {
                    // Overwrites any earlier pick by the same player; within this class only
                    // takeSelectedKit removes the entry.
                    selectedKits.put(player.getUniqueId(), kit.getId());
                    Msg.success(player, "Selected kit: " + Msg.accent(kit.getName()));
                }
            }
        } else if (title.equals(DUEL_MENU)) {
            event.setCancelled(true);
            // Handled by raw slot number, so these numbers must match the positions used in
            // openDuelMenu, and the player's own inventory below (raw 27 and up) matches none.
            int slot = event.getRawSlot();

            if (slot == 11) {
                // The kit and arena pickers replace the settings menu, and the target is not
                // passed on to them.
                openKitMenu(player);
            } else if (slot == 13) {
                openArenaMenu(player);
            } else if (slot == 15) {
                player.closeInventory();
                Msg.info(player, "Use " + Msg.accent("/duel <player> <wager>") + " to set a wager.");
            } else if (slot == 22) {
                // The target name comes from the hidden key. If that player has gone offline,
                // getPlayer returns null and the click does nothing.
                String targetName = getData(item);
                if (targetName != null) {
                    Player target = Bukkit.getPlayer(targetName);
                    if (target != null) {
                        player.closeInventory();
                        // Runs the duel command as if the player had typed it, so the command does
                        // all the checks.
                        player.performCommand("duel " + target.getName());
                    }
                }
            }
        }
    }

    /** The kit the player picked in the kit menu, or null; a challenge takes it once. */
    public Kit takeSelectedKit(Player player) {
        // Removing the entry instead of reading it makes the pick single use; a kit deleted since
        // it was picked yields null.
        String kitId = selectedKits.remove(player.getUniqueId());
        return kitId != null ? plugin.getKitManager().get(kitId) : null;
    }

    /**
     * Same builder as the one in JoinGUI: the varargs become lore lines in order.
     */
    private ItemStack createItem(Material m, String name, String... lore) {
        ItemStack i = new ItemStack(m);
        ItemMeta meta = i.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreList = new ArrayList<>();
            for (String line : lore) loreList.add(line);
            meta.setLore(loreList);
            i.setItemMeta(meta);
        }
        return i;
    }

    /**
     * Appends the key as the last lore line, which is the only line getData reads.
     */
    private void setData(ItemStack item, String data) {
        if (item == null) return;
        ItemMeta m = item.getItemMeta();
        if (m != null) {
            List<String> lore = m.getLore();
            if (lore == null) lore = new ArrayList<>();
            lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + data);
            m.setLore(lore);
            item.setItemMeta(m);
        }
    }

    private String getData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta m = item.getItemMeta();
        if (m == null || !m.hasLore()) return null;
        List<String> lore = m.getLore();
        if (lore == null || lore.isEmpty()) return null;
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK + "" + ChatColor.MAGIC)) {
            return ChatColor.stripColor(last.substring(4));
        }
        return null;
    }
}
