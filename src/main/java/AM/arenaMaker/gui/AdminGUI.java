/*
 * Builds the plugin's admin chest menus and reacts to clicks in them. Each open method fills a
 * fresh inventory titled with one of the constants below, places buttons at fixed slots, and tags
 * list entries with their id in a hidden last lore line. onClick recognizes a menu by its title,
 * cancels the click, checks the arena.admin permission, and hands the click to a handler chosen by
 * title. Handlers act on the slot and click type, save through a manager or the config, then
 * reopen a menu to show the new values. The per-player editing and editingItem maps carry the
 * edited id from an open method to its handler, so the open method must run first.
 */
package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.game.Difficulty;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.game.MobType;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.shop.ShopItem;
import AM.arenaMaker.shop.ShopTier;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The constructor registers this object as a listener, so every instance gets its own click and
 * quit handlers; two instances would both react to every click.
 */
public class AdminGUI implements Listener {

    /**
     * Source of the arena, kit, shop and game managers, the config file and the stats menu. The
     * menus keep no copies of that data and read it again each time one is opened.
     */
    private final ArenaMaker plugin;
    /**
     * Menus are recognized only by these titles. onClick and isAdminTitle use equals for fixed
     * titles and startsWith for titles ending in ': ', which get the edited object's name
     * appended. Every title begins with the dark aqua color code. No title may be a prefix of a
     * prefixed one, or startsWith would send a click to the wrong handler.
     */
    private static final String MAIN_MENU = ChatColor.DARK_AQUA + "Arena Admin";
    private static final String ARENA_LIST = ChatColor.DARK_AQUA + "Manage Arenas";
    private static final String ARENA_EDIT = ChatColor.DARK_AQUA + "Edit Arena: ";
    private static final String ARENA_SETTINGS = ChatColor.DARK_AQUA + "Arena Settings: ";
    private static final String KIT_LIST = ChatColor.DARK_AQUA + "Manage Kits";
    private static final String KIT_EDIT = ChatColor.DARK_AQUA + "Edit Kit: ";
    private static final String SHOP_LIST = ChatColor.DARK_AQUA + "Manage Shops";
    private static final String SHOP_EDIT = ChatColor.DARK_AQUA + "Edit Shop: ";
    private static final String ITEM_EDIT = ChatColor.DARK_AQUA + "Edit Item: ";
    private static final String GAME_LIST = ChatColor.DARK_AQUA + "Manage Games";
    private static final String GLOBAL_SETTINGS = ChatColor.DARK_AQUA + "Global Settings";
    private static final String WAVE_CONFIG = ChatColor.DARK_AQUA + "Wave Settings";
    private static final String MOB_SELECT = ChatColor.DARK_AQUA + "Select Mob Types";
    private static final String TIER_SELECT = ChatColor.DARK_AQUA + "Select Tier";
    private static final String MODE_SELECT = ChatColor.DARK_AQUA + "Select Game Mode";
    private static final String DIFF_SELECT = ChatColor.DARK_AQUA + "Select Difficulty";
    private static final String PRESET_SELECT = ChatColor.DARK_AQUA + "Select Preset";
    private static final String KIT_SELECT = ChatColor.DARK_AQUA + "Assign Kit";
    private static final String SHOP_SELECT = ChatColor.DARK_AQUA + "Assign Shop";

    /**
     * Maps a player's UUID to the id of the arena, kit or shop whose menu was opened last. All
     * three kinds share this one map, so each open method overwrites the id left by the one
     * before. Handlers look the id up in their own manager and return quietly if it is missing or
     * no longer resolves.
     */
    private final Map<UUID, String> editing = new HashMap<>();
    /**
     * Maps a player's UUID to the id of the shop item being edited, paired with editing, which
     * then holds the owning shop's id. Only openItemEdit and openTierSelect set it.
     */
    private final Map<UUID, String> editingItem = new HashMap<>();
    private final Map<UUID, String> context = new HashMap<>();

    public AdminGUI(ArenaMaker plugin) {
        // Registration happens here, so the click and quit handlers are active as soon as the
        // object is constructed.
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * The totals on the four upper buttons are read from the managers each time this runs, so
     * reopening the menu is how they refresh.
     */
    public void openMain(Player player) {
        Inventory inv = Bukkit.createInventory(null, 45, MAIN_MENU);

        inv.setItem(4, item(Material.NETHER_STAR, ChatColor.AQUA + "ArenaMaker",
                ChatColor.GRAY + "Admin control panel",
                ChatColor.DARK_GRAY + "v" + plugin.getDescription().getVersion()));

        inv.setItem(10, item(Material.GRASS_BLOCK, ChatColor.AQUA + "Arenas",
                ChatColor.GRAY + "Create and manage arenas",
                ChatColor.GRAY + "Total: " + ChatColor.WHITE + plugin.getArenaManager().getAll().size(),
                "", ChatColor.DARK_AQUA + "Click to manage"));

        inv.setItem(12, item(Material.DIAMOND_SWORD, ChatColor.AQUA + "Kits",
                ChatColor.GRAY + "Create and manage kits",
                ChatColor.GRAY + "Total: " + ChatColor.WHITE + plugin.getKitManager().getAll().size(),
                "", ChatColor.DARK_AQUA + "Click to manage"));

        inv.setItem(14, item(Material.EMERALD, ChatColor.AQUA + "Shops",
                ChatColor.GRAY + "Create and manage shops",
                ChatColor.GRAY + "Total: " + ChatColor.WHITE + plugin.getShopManager().getAll().size(),
                "", ChatColor.DARK_AQUA + "Click to manage"));

        inv.setItem(16, item(Material.CLOCK, ChatColor.AQUA + "Active Games",
                ChatColor.GRAY + "View and manage games",
                ChatColor.GRAY + "Active: " + ChatColor.WHITE + plugin.getGameManager().getActiveSessions().size(),
                "", ChatColor.DARK_AQUA + "Click to view"));

        inv.setItem(28, item(Material.COMPARATOR, ChatColor.AQUA + "Global Settings",
                ChatColor.GRAY + "Configure default settings",
                ChatColor.GRAY + "Waves, points, difficulty",
                "", ChatColor.DARK_AQUA + "Click to configure"));

        inv.setItem(30, item(Material.SPAWNER, ChatColor.AQUA + "Wave Config",
                ChatColor.GRAY + "Configure wave defaults",
                ChatColor.GRAY + "Mob types, scaling, timing",
                "", ChatColor.DARK_AQUA + "Click to configure"));

        inv.setItem(32, item(Material.EXPERIENCE_BOTTLE, ChatColor.AQUA + "Statistics",
                ChatColor.GRAY + "View player statistics",
                ChatColor.GRAY + "Kills, wins, games played",
                "", ChatColor.DARK_AQUA + "Click to view"));

        inv.setItem(34, item(Material.COMMAND_BLOCK, ChatColor.AQUA + "Reload Plugin",
                ChatColor.GRAY + "Reload all configurations",
                "", ChatColor.DARK_AQUA + "Click to reload"));

        // decorate runs after the buttons are placed and fills only empty border slots, so the
        // nether star at slot 4 keeps its place in the top row.
        decorate(inv, 45);
        player.openInventory(inv);
    }

    /**
     * The inventory grows in whole rows with the arena count, from 36 up to the 54-slot maximum,
     * and the last row is kept for buttons. For 10 arenas: 10 / 9 = 1, and (1 + 2) * 9 = 27,
     * raised to 36. For 40 arenas: (4 + 2) * 9 = 54. For 50 arenas the result 63 is capped at 54,
     * so at most 45 arenas are listed.
     */
    public void openArenaList(Player player) {
        Collection<Arena> arenas = plugin.getArenaManager().getAll();
        int size = Math.max(36, ((arenas.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, ARENA_LIST);

        int slot = 0;
        for (Arena arena : arenas) {
            // The icon uses the preset's floor material. setData appends the id after the other
            // lore lines, so getData finds it as the last line.
            ItemStack it = item(arena.getPreset().getFloor(), ChatColor.AQUA + arena.getName(),
                    ChatColor.GRAY + "ID: " + arena.getId(),
                    ChatColor.GRAY + "Mode: " + arena.getGameMode().getDisplay(),
                    ChatColor.GRAY + "Players: " + arena.getMinPlayers() + "-" + arena.getMaxPlayers(),
                    arena.isEnabled() ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled",
                    "",
                    ChatColor.DARK_AQUA + "Click to edit",
                    ChatColor.DARK_AQUA + "Right-click for settings");
            setData(it, arena.getId());
            inv.setItem(slot++, it);
            // Stops before the bottom row, which holds the buttons.
            if (slot >= size - 9) break;
        }

        // size - 5 is the middle slot of the bottom row and size - 1 its last slot.
        // handleArenaList tests the same two offsets before it reads any item data, so both places
        // must change together.
        inv.setItem(size - 5, item(Material.LIME_DYE, ChatColor.GREEN + "Create Arena",
                ChatColor.GRAY + "Create a new arena",
                "", ChatColor.DARK_AQUA + "Click to create"));

        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to main menu"));

        player.openInventory(inv);
    }

    public void openArenaEdit(Player player, Arena arena) {
        // The arena id is stored before the menu is built. handleArenaEdit and the sub-menus it
        // opens (mob types, kit and shop pickers) read it from editing, not from the title. The
        // slot numbers below must match the cases in handleArenaEdit.
        editing.put(player.getUniqueId(), arena.getId());
        Inventory inv = Bukkit.createInventory(null, 54, ARENA_EDIT + arena.getName());

        inv.setItem(4, item(arena.getPreset().getFloor(), ChatColor.AQUA + arena.getName(),
                ChatColor.GRAY + "ID: " + arena.getId(),
                ChatColor.GRAY + "Mode: " + arena.getGameMode().getDisplay(),
                arena.isComplete() ? ChatColor.GREEN + "Setup Complete" : ChatColor.RED + "Setup Incomplete"));

        inv.setItem(10, item(arena.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                arena.isEnabled() ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled",
                ChatColor.GRAY + "Toggle arena state",
                "", ChatColor.DARK_AQUA + "Click to toggle"));

        inv.setItem(12, item(Material.COMPASS, ChatColor.AQUA + "Spawn 1",
                ChatColor.GRAY + "Current: " + locStr(arena.getSpawn1()),
                "", ChatColor.DARK_AQUA + "Click to set at your position"));

        inv.setItem(14, item(Material.COMPASS, ChatColor.AQUA + "Spawn 2",
                ChatColor.GRAY + "Current: " + locStr(arena.getSpawn2()),
                "", ChatColor.DARK_AQUA + "Click to set at your position"));

        inv.setItem(16, item(Material.ENDER_PEARL, ChatColor.AQUA + "Lobby Spawn",
                ChatColor.GRAY + "Current: " + locStr(arena.getLobby()),
                "", ChatColor.DARK_AQUA + "Click to set at your position"));

        inv.setItem(19, item(arena.getPreset().getFloor(), ChatColor.AQUA + "Preset",
                ChatColor.GRAY + "Current: " + arena.getPreset().getDisplay(),
                "", ChatColor.DARK_AQUA + "Click to change"));

        inv.setItem(21, item(Material.ZOMBIE_HEAD, ChatColor.AQUA + "Game Mode",
                ChatColor.GRAY + "Current: " + arena.getGameMode().getDisplay(),
                "", ChatColor.DARK_AQUA + "Click to change"));

        inv.setItem(23, item(Material.SPAWNER, ChatColor.AQUA + "Mob Spawns",
                ChatColor.GRAY + "Spawns: " + arena.getMobSpawns().size(),
                "", ChatColor.DARK_AQUA + "Click to add spawn",
                ChatColor.DARK_AQUA + "Shift-click to clear all"));

        inv.setItem(25, item(Material.COMPARATOR, ChatColor.AQUA + "Advanced Settings",
                ChatColor.GRAY + "Player limits, kits, shop",
                "", ChatColor.DARK_AQUA + "Click to configure"));

        inv.setItem(28, item(Material.DIAMOND_SWORD, ChatColor.AQUA + "Assign Kit",
                ChatColor.GRAY + "Default kit for this arena",
                "", ChatColor.DARK_AQUA + "Click to select"));

        inv.setItem(30, item(Material.EMERALD, ChatColor.AQUA + "Assign Shop",
                ChatColor.GRAY + "Shop for this arena",
                ChatColor.GRAY + "Current: " + (arena.getShopId() != null ? arena.getShopId() : "default"),
                "", ChatColor.DARK_AQUA + "Click to select"));

        inv.setItem(32, item(Material.FILLED_MAP, ChatColor.AQUA + "Teleport",
                ChatColor.GRAY + "Go to arena spawn",
                "", ChatColor.DARK_AQUA + "Click to teleport"));

        inv.setItem(34, item(Material.WRITABLE_BOOK, ChatColor.AQUA + "Clone Arena",
                ChatColor.GRAY + "Duplicate this arena",
                "", ChatColor.DARK_AQUA + "Click to clone"));

        // Enabled types are all MobType constants minus the arena's disabled set. With 3 disabled,
        // the line reads (total - 3)/total.
        int disabled = arena.getDisabledMobs().size();
        int total = MobType.values().length;
        inv.setItem(40, item(Material.SPAWNER, ChatColor.AQUA + "Mob Types",
                ChatColor.GRAY + "Enabled: " + ChatColor.WHITE + (total - disabled) + "/" + total,
                "", ChatColor.DARK_AQUA + "Click to configure"));

        inv.setItem(49, item(Material.BARRIER, ChatColor.RED + "Delete Arena",
                ChatColor.GRAY + "Permanently delete",
                "", ChatColor.RED + "Shift-click to delete"));

        inv.setItem(53, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to arena list"));

        player.openInventory(inv);
    }

    /**
     * decorate runs first here, so buttons placed on border slots, such as Back at 49 in the
     * bottom row, overwrite the glass panes. Every button slot must match a case in
     * handleArenaSettings.
     */
    public void openArenaSettings(Player player, Arena arena) {
        editing.put(player.getUniqueId(), arena.getId());
        Inventory inv = Bukkit.createInventory(null, 54, ARENA_SETTINGS + arena.getName());
        decorate(inv, 54);

        inv.setItem(4, item(arena.getPreset().getFloor(), ChatColor.AQUA + arena.getName(),
                ChatColor.GRAY + "Mode: " + ChatColor.WHITE + arena.getGameMode().getDisplay(),
                arena.isComplete() ? ChatColor.GREEN + "Setup Complete" : ChatColor.RED + "Setup Incomplete"));

        inv.setItem(19, item(Material.PLAYER_HEAD, ChatColor.AQUA + "Min Players",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + arena.getMinPlayers(),
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1"));

        inv.setItem(20, item(Material.SKELETON_SKULL, ChatColor.AQUA + "Max Players",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + arena.getMaxPlayers(),
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1"));

        // A stored time limit of 0 shows as Unlimited. Any other value shows in seconds, e.g. 90
        // as "90s".
        inv.setItem(21, item(Material.CLOCK, ChatColor.AQUA + "Time Limit",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + (arena.getTimeLimit() == 0 ? "Unlimited" : arena.getTimeLimit() + "s"),
                "", ChatColor.DARK_AQUA + "Left-click: +30s",
                ChatColor.DARK_AQUA + "Right-click: -30s",
                ChatColor.DARK_AQUA + "Shift-click: Unlimited"));

        // A max of 0 waves shows as Unlimited, matching what the shift-click case in
        // handleArenaSettings stores.
        inv.setItem(22, item(Material.WHEAT_SEEDS, ChatColor.AQUA + "Max Waves",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + (arena.getMaxWaves() == 0 ? "Unlimited" : arena.getMaxWaves()),
                ChatColor.GRAY + "Game ends after this wave",
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1",
                ChatColor.DARK_AQUA + "Shift-click: Unlimited"));

        inv.setItem(23, item(Material.GOLDEN_HOE, ChatColor.AQUA + "Lobby Countdown",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + arena.getLobbyCountdown() + "s",
                ChatColor.GRAY + "Wait time once min players hit",
                "", ChatColor.DARK_AQUA + "Left-click: +5s",
                ChatColor.DARK_AQUA + "Right-click: -5s"));

        inv.setItem(24, item(Material.NETHER_STAR, ChatColor.AQUA + "Auto Cycle",
                ChatColor.GRAY + "Lobby always open; restarts after each game",
                ChatColor.GRAY + "State: " + (arena.isAutoStart() ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
                "", ChatColor.DARK_AQUA + "Click to toggle"));

        inv.setItem(25, toggle(Material.SHIELD, "PvP Override", "Force PvP regardless of mode", arena.isPvpOverride()));
        inv.setItem(28, toggle(Material.GOLDEN_APPLE, "Keep Inventory", "Keep items on death", arena.isKeepInventory()));
        inv.setItem(30, toggle(Material.FEATHER, "Fall Damage", "Apply fall damage", arena.isFallDamage()));
        inv.setItem(32, toggle(Material.COOKED_BEEF, "Hunger", "Drain hunger over time", arena.isHunger()));
        inv.setItem(34, toggle(Material.ENDER_EYE, "Spectator Mode", "Spectate on elimination", arena.isSpectatorMode()));

        inv.setItem(49, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to arena edit"));

        player.openInventory(inv);
    }

    /**
     * Puts gray panes on the top and bottom rows and on the first and last slot of each middle
     * row, skipping slots that already hold an item. For size 45 the middle rows are 1 to 3,
     * giving side slots 9, 18, 27 and 17, 26, 35. The size passed in must equal the inventory's
     * size, because every slot is derived from it.
     */
    private void decorate(Inventory inv, int size) {
        ItemStack pane = item(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 9; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, pane);
            if (inv.getItem(size - 1 - i) == null) inv.setItem(size - 1 - i, pane);
        }
        for (int row = 1; row < (size / 9) - 1; row++) {
            int left = row * 9;
            int right = left + 8;
            if (inv.getItem(left) == null) inv.setItem(left, pane);
            if (inv.getItem(right) == null) inv.setItem(right, pane);
        }
    }

    /**
     * Shared look for on/off settings. The caller passes the current boolean; the handler flips
     * the stored value and reopens the menu, which redraws this button.
     */
    private ItemStack toggle(Material mat, String name, String desc, boolean enabled) {
        return item(mat, ChatColor.AQUA + name,
                ChatColor.GRAY + desc,
                ChatColor.GRAY + "State: " + (enabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"),
                "", ChatColor.DARK_AQUA + "Click to toggle");
    }

    /**
     * Uses the same sizing and bottom-row layout as the arena list. Each entry starts from the
     * kit's icon item, whose display name and lore are replaced before the id is appended.
     */
    public void openKitList(Player player) {
        Collection<Kit> kits = plugin.getKitManager().getAll();
        int size = Math.max(36, ((kits.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, KIT_LIST);

        int slot = 0;
        for (Kit kit : kits) {
            ItemStack it = kit.getIconItem();
            ItemMeta meta = it.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + kit.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "ID: " + kit.getId());
                lore.add(ChatColor.GRAY + "Effects: " + kit.getEffects().size());
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Click to edit");
                lore.add(ChatColor.DARK_AQUA + "Right-click to preview");
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            setData(it, kit.getId());
            inv.setItem(slot++, it);
            if (slot >= size - 9) break;
        }

        inv.setItem(size - 5, item(Material.LIME_DYE, ChatColor.GREEN + "Create Kit",
                ChatColor.GRAY + "Create from your inventory",
                "", ChatColor.DARK_AQUA + "Click to create"));

        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to main menu"));

        player.openInventory(inv);
    }

    public void openKitEdit(Player player, Kit kit) {
        // Stores the kit id for handleKitEdit. This 45-slot menu gets no border panes, and its
        // button slots must match that handler's cases.
        editing.put(player.getUniqueId(), kit.getId());
        Inventory inv = Bukkit.createInventory(null, 45, KIT_EDIT + kit.getName());

        inv.setItem(4, item(kit.getIconItem().getType(), ChatColor.AQUA + kit.getName(),
                ChatColor.GRAY + "ID: " + kit.getId(),
                ChatColor.GRAY + "Effects: " + kit.getEffects().size()));

        inv.setItem(19, item(Material.CHEST, ChatColor.AQUA + "Update Items",
                ChatColor.GRAY + "Set from your inventory",
                "", ChatColor.DARK_AQUA + "Click to save your current inventory"));

        inv.setItem(21, item(kit.getIconItem().getType(), ChatColor.AQUA + "Set Icon",
                ChatColor.GRAY + "Set from held item",
                "", ChatColor.DARK_AQUA + "Hold item and click"));

        inv.setItem(23, item(Material.NAME_TAG, ChatColor.AQUA + "Preview Kit",
                ChatColor.GRAY + "Apply kit to yourself",
                "", ChatColor.DARK_AQUA + "Click to preview"));

        inv.setItem(25, item(Material.BREWING_STAND, ChatColor.AQUA + "Potion Effects",
                ChatColor.GRAY + "Effects: " + kit.getEffects().size(),
                "", ChatColor.DARK_AQUA + "Click to manage effects"));

        inv.setItem(40, item(Material.BARRIER, ChatColor.RED + "Delete Kit",
                ChatColor.GRAY + "Permanently delete",
                "", ChatColor.RED + "Shift-click to delete"));

        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to kit list"));

        player.openInventory(inv);
    }

    /**
     * Lists shops with the arena list's sizing. The shop whose id is "default" gets a nether star
     * and a gold label. For other shops the label is an empty string, which item drops rather than
     * showing as a blank line.
     */
    public void openShopList(Player player) {
        Collection<Shop> shops = plugin.getShopManager().getAll();
        int size = Math.max(36, ((shops.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, SHOP_LIST);

        int slot = 0;
        for (Shop shop : shops) {
            boolean isDefault = shop.getId().equals("default");
            ItemStack it = item(isDefault ? Material.NETHER_STAR : Material.EMERALD,
                    ChatColor.AQUA + shop.getName(),
                    ChatColor.GRAY + "ID: " + shop.getId(),
                    ChatColor.GRAY + "Items: " + shop.getItems().size(),
                    isDefault ? ChatColor.GOLD + "Default Shop" : "",
                    "", ChatColor.DARK_AQUA + "Click to edit");
            setData(it, shop.getId());
            inv.setItem(slot++, it);
            if (slot >= size - 9) break;
        }

        inv.setItem(size - 5, item(Material.LIME_DYE, ChatColor.GREEN + "Create Shop",
                ChatColor.GRAY + "Create a new shop",
                "", ChatColor.DARK_AQUA + "Click to create"));

        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to main menu"));

        player.openInventory(inv);
    }

    /**
     * Sizes the menu at no fewer than 45 slots, with three rows beyond the full rows of items,
     * capped at 54; the last row holds buttons. For 20 items: 20 / 9 = 2, and (2 + 3) * 9 = 45.
     * For 30 items: (3 + 3) * 9 = 54, so up to 45 items can show.
     */
    public void openShopEdit(Player player, Shop shop) {
        editing.put(player.getUniqueId(), shop.getId());
        Collection<ShopItem> items = shop.getItems();
        int size = Math.max(45, ((items.size() / 9) + 3) * 9);
        size = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, SHOP_EDIT + shop.getName());

        int slot = 0;
        for (ShopItem shopItem : items) {
            ItemStack display = shopItem.getDisplayItem();
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                // The action hints are added after the item's existing lore. setData runs after
                // them so the item id stays the last line, where getData looks.
                List<String> lore = meta.getLore();
                if (lore == null) lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Left-click to edit");
                lore.add(ChatColor.DARK_AQUA + "Right-click to change tier");
                lore.add(ChatColor.RED + "Shift-click to remove");
                meta.setLore(lore);
                display.setItemMeta(meta);
            }
            setData(display, shopItem.getId());
            inv.setItem(slot++, display);
            if (slot >= size - 9) break;
        }

        // Buttons sit at offsets from the end: Add at size - 8, Rename at size - 6, Sort at size -
        // 4, Delete at size - 2 and Back at size - 1. handleShopEdit tests the same offsets, so
        // both must change together.
        inv.setItem(size - 8, item(Material.LIME_DYE, ChatColor.GREEN + "Add Item",
                ChatColor.GRAY + "Add item from hand",
                "", ChatColor.DARK_AQUA + "Hold item and click"));

        inv.setItem(size - 6, item(Material.NAME_TAG, ChatColor.AQUA + "Rename Shop",
                ChatColor.GRAY + "Change shop name",
                "", ChatColor.DARK_AQUA + "Click then type in chat"));

        inv.setItem(size - 4, item(Material.HOPPER, ChatColor.AQUA + "Sort Items",
                ChatColor.GRAY + "Sort by tier/cost",
                "", ChatColor.DARK_AQUA + "Click to sort"));

        // The shop with id "default" gets no delete button, and handleShopEdit also refuses the
        // delete slot for it.
        if (!shop.getId().equals("default")) {
            inv.setItem(size - 2, item(Material.BARRIER, ChatColor.RED + "Delete Shop",
                    ChatColor.GRAY + "Permanently delete",
                    "", ChatColor.RED + "Shift-click to delete"));
        }

        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to shop list"));

        player.openInventory(inv);
    }

    public void openItemEdit(Player player, Shop shop, ShopItem shopItem) {
        // Both the shop id and the item id are stored, because handleItemEdit needs the pair to
        // find the item again on the next click.
        editing.put(player.getUniqueId(), shop.getId());
        editingItem.put(player.getUniqueId(), shopItem.getId());
        Inventory inv = Bukkit.createInventory(null, 45, ITEM_EDIT + shopItem.getName());

        // Slot 4 shows the item itself with no id tag. No case in handleItemEdit matches slot 4,
        // so clicking it does nothing.
        inv.setItem(4, shopItem.getDisplayItem());

        inv.setItem(19, item(Material.GOLD_INGOT, ChatColor.AQUA + "Cost",
                ChatColor.GRAY + "Current: " + shopItem.getCost() + " points",
                "", ChatColor.DARK_AQUA + "Left-click: +10",
                ChatColor.DARK_AQUA + "Right-click: -10",
                ChatColor.DARK_AQUA + "Shift+Left: +100",
                ChatColor.DARK_AQUA + "Shift+Right: -100"));

        inv.setItem(21, item(shopItem.getTier().getIcon(), ChatColor.AQUA + "Tier",
                shopItem.getTier().getColor() + "Current: " + shopItem.getTier().getDisplay(),
                ChatColor.GRAY + "Unlocks at wave " + shopItem.getTier().getWaveUnlock(),
                "", ChatColor.DARK_AQUA + "Click to change tier"));

        // A negative maximum shows as Unlimited. handleItemEdit stores -1 for that state and never
        // goes lower.
        inv.setItem(23, item(Material.REPEATER, ChatColor.AQUA + "Max Purchases",
                ChatColor.GRAY + "Current: " + (shopItem.getMaxPurchases() < 0 ? "Unlimited" : shopItem.getMaxPurchases()),
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1",
                ChatColor.DARK_AQUA + "Shift-click: Unlimited"));

        inv.setItem(25, item(Material.WRITABLE_BOOK, ChatColor.AQUA + "Description",
                ChatColor.GRAY + "Current: " + (shopItem.getDescription() != null ? shopItem.getDescription() : "None"),
                "", ChatColor.DARK_AQUA + "Click then type in chat"));

        inv.setItem(29, item(Material.PAPER, ChatColor.AQUA + "Item Type",
                ChatColor.GRAY + "Current: " + shopItem.getType().name(),
                "", ChatColor.DARK_AQUA + "Click to cycle type"));

        inv.setItem(31, item(Material.CHEST, ChatColor.AQUA + "Update Item",
                ChatColor.GRAY + "Replace with held item",
                "", ChatColor.DARK_AQUA + "Hold item and click"));

        inv.setItem(33, item(Material.COMMAND_BLOCK, ChatColor.AQUA + "Run Command",
                ChatColor.GRAY + "Command: " + (shopItem.getCommand() != null ? shopItem.getCommand() : "None"),
                "", ChatColor.DARK_AQUA + "Click to set command"));

        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to shop"));

        player.openInventory(inv);
    }

    /**
     * Adds one entry per ShopTier in declaration order, starting at slot 10. Each entry is tagged
     * with the constant's name so handleTierSelect can turn it back into a tier. The entries must
     * stay below slot 22, which holds Back, so at most 12 tiers fit.
     */
    public void openTierSelect(Player player, String shopId, String itemId) {
        editing.put(player.getUniqueId(), shopId);
        editingItem.put(player.getUniqueId(), itemId);
        Inventory inv = Bukkit.createInventory(null, 27, TIER_SELECT);

        int slot = 10;
        for (ShopTier tier : ShopTier.values()) {
            ItemStack it = item(tier.getIcon(),
                    tier.getColor() + tier.getDisplay(),
                    ChatColor.GRAY + "Unlocks at wave " + tier.getWaveUnlock(),
                    "", tier.getColor() + "Click to select");
            setData(it, tier.name());
            inv.setItem(slot++, it);
        }

        inv.setItem(22, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to item edit"));

        player.openInventory(inv);
    }

    /**
     * Sized from 27 slots upward like the other lists. The Lives line shows the difficulty's
     * starting lives, not a count kept by the session.
     */
    public void openGameList(Player player) {
        Collection<GameSession> sessions = plugin.getGameManager().getActiveSessions();
        int size = Math.max(27, ((sessions.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, GAME_LIST);

        int slot = 0;
        for (GameSession session : sessions) {
            ItemStack it = item(Material.CLOCK, ChatColor.AQUA + session.getId(),
                    ChatColor.GRAY + "Arena: " + session.getArena().getName(),
                    ChatColor.GRAY + "Mode: " + session.getMode().getDisplay(),
                    session.getDifficulty().getColor() + "Difficulty: " + session.getDifficulty().getDisplay(),
                    ChatColor.GRAY + "Wave: " + session.getCurrentWave(),
                    ChatColor.GRAY + "Players: " + session.getPlayerCount() + "/" + session.getArena().getMaxPlayers(),
                    ChatColor.GRAY + "Lives: " + session.getDifficulty().getStartingLives(),
                    ChatColor.GRAY + "State: " + session.getState().name(),
                    "", ChatColor.RED + "Click to end game",
                    ChatColor.DARK_AQUA + "Right-click to view players");
            setData(it, session.getId());
            inv.setItem(slot++, it);
            if (slot >= size - 9) break;
        }

        // The barrier carries no id tag, so clicking it is ignored by handleGameList.
        if (sessions.isEmpty()) {
            inv.setItem(13, item(Material.BARRIER, ChatColor.RED + "No Active Games",
                    ChatColor.GRAY + "Start a game with /game create"));
        }

        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to main menu"));

        player.openInventory(inv);
    }

    /**
     * Each value is read with the same default that handleGlobalSettings uses, so a missing key is
     * shown and changed from the same starting number. For example, starting points start at 500.
     */
    public void openGlobalSettings(Player player) {
        Inventory inv = Bukkit.createInventory(null, 45, GLOBAL_SETTINGS);
        org.bukkit.configuration.file.FileConfiguration cfg = plugin.getConfig();

        inv.setItem(10, item(Material.EXPERIENCE_BOTTLE, ChatColor.AQUA + "Starting Points",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + cfg.getInt("game.starting-points", 500),
                "", ChatColor.DARK_AQUA + "Left-click: +50",
                ChatColor.DARK_AQUA + "Right-click: -50"));

        inv.setItem(12, item(Material.DIAMOND, ChatColor.AQUA + "Kill Point Bonus",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + cfg.getInt("game.kill-bonus", 0),
                "", ChatColor.DARK_AQUA + "Left-click: +5",
                ChatColor.DARK_AQUA + "Right-click: -5"));

        inv.setItem(14, item(Material.SKELETON_SKULL, ChatColor.AQUA + "Default Difficulty",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + cfg.getString("game.default-difficulty", "NORMAL"),
                "", ChatColor.DARK_AQUA + "Click to cycle"));

        inv.setItem(16, item(Material.ZOMBIE_HEAD, ChatColor.AQUA + "Default Game Mode",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + cfg.getString("game.default-mode", "WAVES"),
                "", ChatColor.DARK_AQUA + "Click to cycle"));

        inv.setItem(28, item(Material.CLOCK, ChatColor.AQUA + "Wave Delay",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + cfg.getInt("game.wave-delay", 5) + "s",
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1"));

        inv.setItem(30, toggle(Material.HEART_OF_THE_SEA, "Health Regen",
                "Heal between waves", cfg.getBoolean("game.health-regen", true)));

        inv.setItem(32, toggle(Material.BEACON, "Announcements",
                "Game event messages", cfg.getBoolean("game.announcements", true)));

        inv.setItem(34, toggle(Material.MUSIC_DISC_CAT, "Sound Effects",
                "Game sounds", cfg.getBoolean("game.sounds", true)));

        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to main menu"));

        player.openInventory(inv);
    }

    /**
     * Same pattern as the global settings: every key here is read with the default that
     * handleWaveConfig also uses, so the shown value and the value being changed always agree.
     */
    public void openWaveConfig(Player player) {
        Inventory inv = Bukkit.createInventory(null, 45, WAVE_CONFIG);
        org.bukkit.configuration.file.FileConfiguration cfg = plugin.getConfig();

        inv.setItem(10, item(Material.ZOMBIE_HEAD, ChatColor.AQUA + "Base Mob Count",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + cfg.getInt("wave.base-count", 5),
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1"));

        inv.setItem(12, item(Material.ARROW, ChatColor.AQUA + "Mob Scaling",
                ChatColor.GRAY + "Current: +" + ChatColor.WHITE + cfg.getInt("wave.scaling", 2) + "/wave",
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1"));

        inv.setItem(14, item(Material.GOLDEN_APPLE, ChatColor.AQUA + "Health Scaling",
                ChatColor.GRAY + "Current: +" + ChatColor.WHITE + cfg.getInt("wave.health-scale", 10) + "%/wave",
                "", ChatColor.DARK_AQUA + "Left-click: +5%",
                ChatColor.DARK_AQUA + "Right-click: -5%"));

        inv.setItem(16, item(Material.DIAMOND_SWORD, ChatColor.AQUA + "Damage Scaling",
                ChatColor.GRAY + "Current: +" + ChatColor.WHITE + cfg.getInt("wave.damage-scale", 5) + "%/wave",
                "", ChatColor.DARK_AQUA + "Left-click: +5%",
                ChatColor.DARK_AQUA + "Right-click: -5%"));

        // This button only points to the arena menu. handleWaveConfig answers it with a chat
        // message and does not redraw or save.
        inv.setItem(28, item(Material.SPAWNER, ChatColor.AQUA + "Mob Types (per arena)",
                ChatColor.GRAY + "Open from arena edit", "",
                ChatColor.DARK_GRAY + "Use the arena edit menu"));

        inv.setItem(30, item(Material.WITHER_SKELETON_SKULL, ChatColor.AQUA + "Boss Waves",
                ChatColor.GRAY + "Current: every " + ChatColor.WHITE + cfg.getInt("wave.boss-every", 5) + " waves",
                "", ChatColor.DARK_AQUA + "Left-click: +1",
                ChatColor.DARK_AQUA + "Right-click: -1"));

        inv.setItem(32, item(Material.GOLD_INGOT, ChatColor.AQUA + "Wave Bonus Points",
                ChatColor.GRAY + "Current: wave * " + ChatColor.WHITE + cfg.getInt("wave.bonus-mult", 50),
                "", ChatColor.DARK_AQUA + "Left-click: +10",
                ChatColor.DARK_AQUA + "Right-click: -10"));

        // A max wave of 0 shows as Unlimited. Shift-click in handleWaveConfig stores 0 to reach
        // that state.
        int maxW = cfg.getInt("wave.max-wave", 0);
        inv.setItem(34, item(Material.ENDER_PEARL, ChatColor.AQUA + "Max Wave",
                ChatColor.GRAY + "Current: " + ChatColor.WHITE + (maxW == 0 ? "Unlimited" : maxW),
                "", ChatColor.DARK_AQUA + "Left-click: +5",
                ChatColor.DARK_AQUA + "Right-click: -5",
                ChatColor.DARK_AQUA + "Shift-click: Unlimited"));

        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to main menu"));

        player.openInventory(inv);
    }

    /**
     * The arena comes from the id left in editing, so this must be reached after openArenaEdit has
     * stored one. With no arena, every type is drawn as enabled and clicks change nothing. Up to
     * 36 types fill slots 0 to 35, and Back sits at 44.
     */
    public void openMobSelect(Player player) {
        Arena arena = currentArena(player);
        Inventory inv = Bukkit.createInventory(null, 45, MOB_SELECT);

        int slot = 0;
        for (MobType mob : MobType.values()) {
            boolean enabled = arena == null || !arena.isMobDisabled(mob);
            ItemStack it = item(getMobIcon(mob),
                    (enabled ? ChatColor.AQUA : ChatColor.DARK_GRAY) + mob.getDisplay(),
                    ChatColor.GRAY + "Points: " + ChatColor.WHITE + mob.getPoints(),
                    ChatColor.GRAY + "Base HP: " + ChatColor.WHITE + (int) mob.getBaseHealth(),
                    "",
                    ChatColor.GRAY + "State: " + (enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"),
                    ChatColor.DARK_AQUA + "Click to toggle");
            setData(it, mob.name());
            inv.setItem(slot++, it);
            if (slot >= 36) break;
        }

        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return"));

        player.openInventory(inv);
    }

    /**
     * Returns null if the player has no stored id or if the id no longer names an arena.
     */
    private Arena currentArena(Player player) {
        String id = editing.get(player.getUniqueId());
        if (id == null) return null;
        return plugin.getArenaManager().get(id);
    }

    /**
     * Stores the arena id, then marks the "No Kit" button at slot 4 as selected when the arena has
     * no kit or no longer exists. Kits fill slots 9 to 34 and carry their ids. A kit counts as
     * active when its id equals the arena's kit id.
     */
    public void openKitSelect(Player player, String arenaId) {
        editing.put(player.getUniqueId(), arenaId);
        Arena arena = plugin.getArenaManager().get(arenaId);
        String currentKit = arena != null ? arena.getKitId() : null;
        Collection<Kit> kits = plugin.getKitManager().getAll();
        Inventory inv = Bukkit.createInventory(null, 36, KIT_SELECT);

        boolean noneActive = (currentKit == null);
        inv.setItem(4, item(noneActive ? Material.LIME_DYE : Material.BARRIER,
                (noneActive ? ChatColor.GREEN + ">> " : "" + ChatColor.RED) + "No Kit",
                ChatColor.GRAY + "Remove kit assignment", "",
                ChatColor.DARK_AQUA + (noneActive ? "Selected" : "Click to remove")));

        int slot = 9;
        for (Kit kit : kits) {
            boolean active = kit.getId().equals(currentKit);
            ItemStack it = kit.getIconItem();
            ItemMeta meta = it.getItemMeta();
            if (meta != null) {
                meta.setDisplayName((active ? ChatColor.GREEN + ">> " : "" + ChatColor.AQUA) + kit.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "ID: " + kit.getId());
                if (active) lore.add(ChatColor.GREEN + "Currently assigned");
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + (active ? "Click to keep" : "Click to assign"));
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            setData(it, kit.getId());
            inv.setItem(slot++, it);
            // Stops before slot 35, the Back button.
            if (slot >= 35) break;
        }

        inv.setItem(35, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to arena"));

        player.openInventory(inv);
    }

    /**
     * Same layout as the kit picker but without a "none" entry, so here a shop can be replaced but
     * not cleared. The currently assigned shop is drawn as lime concrete and marked with ">>".
     */
    public void openShopSelect(Player player, String arenaId) {
        editing.put(player.getUniqueId(), arenaId);
        Arena arena = plugin.getArenaManager().get(arenaId);
        String currentShop = arena != null ? arena.getShopId() : null;
        Collection<Shop> shops = plugin.getShopManager().getAll();
        Inventory inv = Bukkit.createInventory(null, 36, SHOP_SELECT);

        int slot = 9;
        for (Shop shop : shops) {
            boolean active = shop.getId().equals(currentShop);
            ItemStack it = item(active ? Material.LIME_CONCRETE : Material.EMERALD,
                    (active ? ChatColor.GREEN + ">> " : "" + ChatColor.AQUA) + shop.getName(),
                    ChatColor.GRAY + "ID: " + shop.getId(),
                    ChatColor.GRAY + "Items: " + shop.getItems().size(),
                    active ? ChatColor.GREEN + "Currently assigned" : "",
                    "", ChatColor.DARK_AQUA + (active ? "Click to keep" : "Click to assign"));
            setData(it, shop.getId());
            inv.setItem(slot++, it);
            if (slot >= 35) break;
        }

        inv.setItem(35, item(Material.ARROW, ChatColor.GRAY + "Back",
                "", ChatColor.DARK_AQUA + "Return to arena"));

        player.openInventory(inv);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        editing.remove(uuid);
        editingItem.remove(uuid);
        context.remove(uuid);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Cancellation comes before the permission check. Items can never be moved in or out of
        // these menus, even by a player whose menu is then closed for lacking arena.admin.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if (!isAdminTitle(title)) return;
        event.setCancelled(true);
        if (!player.hasPermission("arena.admin")) {
            player.closeInventory();
            return;
        }

        ItemStack it = event.getCurrentItem();
        ClickType click = event.getClick();
        // An empty slot arrives as null or as air; either way there is nothing to act on.
        if (it == null || it.getType() == Material.AIR) return;
        // The player's own inventory below the menu holds no buttons.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;

        // The branches are tested in order, one per title. Each handler gets the clicked slot. The
        // list handlers also get the top inventory size, because their button slots are offsets
        // from the end.
        if (title.equals(MAIN_MENU)) handleMainMenu(player, event.getSlot());
        else if (title.equals(ARENA_LIST)) handleArenaList(player, it, event.getSlot(), event.getView().getTopInventory().getSize(), click);
        else if (title.startsWith(ARENA_EDIT)) handleArenaEdit(player, event.getSlot(), click);
        else if (title.startsWith(ARENA_SETTINGS)) handleArenaSettings(player, event.getSlot(), click);
        else if (title.equals(KIT_LIST)) handleKitList(player, it, event.getSlot(), event.getView().getTopInventory().getSize(), click);
        else if (title.startsWith(KIT_EDIT)) handleKitEdit(player, event.getSlot(), click);
        else if (title.equals(SHOP_LIST)) handleShopList(player, it, event.getSlot(), event.getView().getTopInventory().getSize());
        else if (title.startsWith(SHOP_EDIT)) handleShopEdit(player, it, event.getSlot(), event.getView().getTopInventory().getSize(), click);
        else if (title.startsWith(ITEM_EDIT)) handleItemEdit(player, event.getSlot(), click);
        else if (title.equals(TIER_SELECT)) handleTierSelect(player, it, event.getSlot());
        else if (title.equals(GAME_LIST)) handleGameList(player, it, event.getSlot(), event.getView().getTopInventory().getSize(), click);
        else if (title.equals(GLOBAL_SETTINGS)) handleGlobalSettings(player, event.getSlot(), click);
        else if (title.equals(WAVE_CONFIG)) handleWaveConfig(player, event.getSlot(), click);
        else if (title.equals(MOB_SELECT)) handleMobSelect(player, it, event.getSlot());
        else if (title.equals(KIT_SELECT)) handleKitSelect(player, it, event.getSlot());
        else if (title.equals(SHOP_SELECT)) handleShopSelectClick(player, it, event.getSlot());
    }

    /**
     * Must accept every title that onClick dispatches; otherwise clicks in that menu would not be
     * cancelled and items could be taken. A null title is treated as unknown.
     */
    private boolean isAdminTitle(String title) {
        if (title == null) return false;
        return title.equals(MAIN_MENU) || title.equals(ARENA_LIST) || title.startsWith(ARENA_EDIT)
                || title.startsWith(ARENA_SETTINGS) || title.equals(KIT_LIST) || title.startsWith(KIT_EDIT)
                || title.equals(SHOP_LIST) || title.startsWith(SHOP_EDIT) || title.startsWith(ITEM_EDIT)
                || title.equals(TIER_SELECT) || title.equals(GAME_LIST) || title.equals(GLOBAL_SETTINGS)
                || title.equals(WAVE_CONFIG) || title.equals(MOB_SELECT) || title.equals(MODE_SELECT)
                || title.equals(DIFF_SELECT) || title.equals(PRESET_SELECT) || title.equals(KIT_SELECT)
                || title.equals(SHOP_SELECT);
    }

    /**
     * The slot numbers match the buttons placed in openMain. Border panes and the header at slot 4
     * have no case and are ignored.
     */
    private void handleMainMenu(Player player, int slot) {
        switch (slot) {
            case 10 -> openArenaList(player);
            case 12 -> openKitList(player);
            case 14 -> openShopList(player);
            case 16 -> openGameList(player);
            case 28 -> openGlobalSettings(player);
            case 30 -> openWaveConfig(player);
            case 32 -> plugin.getStatsGUI().open(player);
            // Closes the menu first. It then reloads the config file, followed by the arena, kit
            // and shop data, so each manager reads freshly loaded state. Running games and this
            // class's per-player maps are not touched.
            case 34 -> {
                player.closeInventory();
                plugin.reloadConfig();
                plugin.getArenaManager().load();
                plugin.getKitManager().load();
                plugin.getShopManager().load();
                Msg.success(player, "Plugin reloaded!");
            }
        }
    }

    /**
     * Checks the create and back slots first, then treats any other clicked item as an arena found
     * by its hidden id. Right-click, including shift-right, opens the settings; every other click
     * type opens the main editor.
     */
    private void handleArenaList(Player player, ItemStack it, int slot,
                                 int size, ClickType click) {
        if (slot == size - 5) {
            player.closeInventory();
            Msg.info(player, "Use: /arena create <name>");
            return;
        }
        if (slot == size - 1) {
            openMain(player);
            return;
        }

        // Panes and other untagged items return null and are ignored. A click on an arena deleted
        // after the menu opened also ends the handler here.
        String id = getData(it);
        if (id == null) return;
        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null) return;

        if (click.isRightClick()) {
            openArenaSettings(player, arena);
        } else {
            openArenaEdit(player, arena);
        }
    }

    private void handleArenaEdit(Player player, int slot, ClickType click) {
        // Acts on the arena named in editing, not on the clicked item. Most cases save through the
        // arena manager and reopen the editor so the buttons show the new state.
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null) return;

        switch (slot) {
            case 10 -> {
                arena.setEnabled(!arena.isEnabled());
                plugin.getArenaManager().save();
                openArenaEdit(player, arena);
            }
            case 12 -> {
                arena.setSpawn1(player.getLocation());
                plugin.getArenaManager().save();
                Msg.success(player, "Spawn 1 set!");
                openArenaEdit(player, arena);
            }
            case 14 -> {
                arena.setSpawn2(player.getLocation());
                plugin.getArenaManager().save();
                Msg.success(player, "Spawn 2 set!");
                openArenaEdit(player, arena);
            }
            case 16 -> {
                arena.setLobby(player.getLocation());
                plugin.getArenaManager().save();
                Msg.success(player, "Lobby set!");
                openArenaEdit(player, arena);
            }
            // Presets cycle by ordinal and wrap with modulo. With four presets, ordinal 3 gives (3
            // + 1) % 4 = 0, the first preset.
            case 19 -> {
                Preset[] presets = Preset.values();
                int current = arena.getPreset().ordinal();
                arena.setPreset(presets[(current + 1) % presets.length]);
                plugin.getArenaManager().save();
                openArenaEdit(player, arena);
            }
            case 21 -> {
                GameMode[] modes = GameMode.values();
                int current = arena.getGameMode().ordinal();
                arena.setGameMode(modes[(current + 1) % modes.length]);
                // Saves, and gives a bounded arena's region the PvP flag of the new mode.
                plugin.getArenaManager().setBounds(arena, arena.getPos1(), arena.getPos2());
                openArenaEdit(player, arena);
            }
            // Shift-click removes every mob spawn. Any other click adds the player's current
            // location as one more spawn, and the message shows the new total.
            case 23 -> {
                if (click.isShiftClick()) {
                    arena.clearMobSpawns();
                    plugin.getArenaManager().save();
                    Msg.success(player, "Mob spawns cleared!");
                } else {
                    arena.addMobSpawn(player.getLocation());
                    plugin.getArenaManager().save();
                    Msg.success(player, "Mob spawn added! Total: " + arena.getMobSpawns().size());
                }
                openArenaEdit(player, arena);
            }
            case 25 -> openArenaSettings(player, arena);
            case 28 -> openKitSelect(player, arena.getId());
            case 30 -> openShopSelect(player, arena.getId());
            // Closes the menu before teleporting. The target is spawn 1 only; if spawn 1 is unset,
            // the player gets an error message instead.
            case 32 -> {
                player.closeInventory();
                if (arena.getSpawn1() != null) {
                    player.teleport(arena.getSpawn1());
                    Msg.success(player, "Teleported to " + arena.getName());
                } else {
                    Msg.error(player, "No spawn set!");
                }
            }
            // The clone's id is the source id plus "_copy", and its name gets " Copy" appended,
            // e.g. id castle with name Castle becomes castle_copy named "Castle Copy". Only name,
            // preset and game mode are copied. If create returns null, the menu stays as it is.
            // Otherwise the editor reopens on the copy, so editing now holds the copy's id.
            case 34 -> {
                String newId = arena.getId() + "_copy";
                Arena copy = plugin.getArenaManager().create(newId);
                if (copy != null) {
                    copy.setName(arena.getName() + " Copy");
                    copy.setPreset(arena.getPreset());
                    copy.setGameMode(arena.getGameMode());
                    plugin.getArenaManager().save();
                    Msg.success(player, "Arena cloned as " + newId);
                    openArenaEdit(player, copy);
                }
            }
            case 40 -> openMobSelect(player);
            // Deleting needs a shift-click; a plain click only warns. After deletion, the arena
            // list reopens while editing still holds the removed id, which the handlers then treat
            // as missing.
            case 49 -> {
                if (click.isShiftClick()) {
                    plugin.getArenaManager().delete(id);
                    Msg.success(player, "Arena deleted!");
                    openArenaList(player);
                } else {
                    Msg.error(player, "Shift-click to confirm deletion!");
                }
            }
            case 53 -> openArenaList(player);
        }
    }

    private void handleArenaSettings(Player player, int slot, ClickType click) {
        // Like handleArenaEdit, this reads the arena from editing. For the counters, a left click
        // (shift-left included) increases the value and any other click type decreases it.
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null) return;

        switch (slot) {
            // Min players stays between 1 and the current max. With min 4 and max 4, a left click
            // gives 5, which is clamped back to 4.
            case 19 -> {
                int val = arena.getMinPlayers() + (click.isLeftClick() ? 1 : -1);
                arena.setMinPlayers(Math.max(1, Math.min(val, arena.getMaxPlayers())));
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            // Max players stays between the current min and 100. At 100, a left click gives 101,
            // stored as 100. When max equals min, a right click changes nothing.
            case 20 -> {
                int val = arena.getMaxPlayers() + (click.isLeftClick() ? 1 : -1);
                arena.setMaxPlayers(Math.max(arena.getMinPlayers(), Math.min(val, 100)));
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            // Shift-click stores 0, shown as Unlimited. Other clicks add or subtract 30 seconds
            // from the stored value.
            case 21 -> {
                if (click.isShiftClick()) {
                    arena.setTimeLimit(0);
                } else {
                    int delta = click.isLeftClick() ? 30 : -30;
                    arena.setTimeLimit(arena.getTimeLimit() + delta);
                }
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            // Shift-click stores 0, shown as Unlimited. Other clicks move the wave count by one in
            // either direction.
            case 22 -> {
                if (click.isShiftClick()) {
                    arena.setMaxWaves(0);
                } else {
                    int delta = click.isLeftClick() ? 1 : -1;
                    arena.setMaxWaves(arena.getMaxWaves() + delta);
                }
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            // A left click adds 5 seconds to the lobby countdown; any other click type subtracts
            // 5.
            case 23 -> {
                int delta = click.isLeftClick() ? 5 : -5;
                arena.setLobbyCountdown(arena.getLobbyCountdown() + delta);
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 24 -> {
                arena.setAutoStart(!arena.isAutoStart());
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            // Goes through setBounds instead of a plain save, as the game mode change in the
            // editor does, so the arena's region picks up the new override.
            case 25 -> {
                arena.setPvpOverride(!arena.isPvpOverride());
                plugin.getArenaManager().setBounds(arena, arena.getPos1(), arena.getPos2());
                openArenaSettings(player, arena);
            }
            case 28 -> {
                arena.setKeepInventory(!arena.isKeepInventory());
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 30 -> {
                arena.setFallDamage(!arena.isFallDamage());
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 32 -> {
                arena.setHunger(!arena.isHunger());
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 34 -> {
                arena.setSpectatorMode(!arena.isSpectatorMode());
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 49 -> openArenaEdit(player, arena);
        }
    }

    private void handleKitList(Player player, ItemStack it, int slot,
                               int size, ClickType click) {
        if (slot == size - 5) {
            player.closeInventory();
            Msg.info(player, "Use: /kit create <name>");
            return;
        }
        if (slot == size - 1) {
            openMain(player);
            return;
        }

        String id = getData(it);
        if (id == null) return;
        Kit kit = plugin.getKitManager().get(id);
        if (kit == null) return;

        if (click.isRightClick()) {
            kit.apply(player);
            Msg.success(player, "Kit previewed!");
        } else {
            openKitEdit(player, kit);
        }
    }

    private void handleKitEdit(Player player, int slot, ClickType click) {
        // Acts on the kit named in editing. Only the update, icon and delete cases save through
        // the kit manager.
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        Kit kit = plugin.getKitManager().get(id);
        if (kit == null) return;

        switch (slot) {
            case 19 -> {
                // The kit takes the player's whole inventory contents and armor. clone copies the
                // arrays themselves, not the ItemStack objects inside them.
                kit.setItems(player.getInventory().getContents().clone());
                kit.setArmor(player.getInventory().getArmorContents().clone());
                plugin.getKitManager().save();
                Msg.success(player, "Kit items updated!");
                openKitEdit(player, kit);
            }
            case 21 -> {
                // The icon is stored as a material name only, so the held item's other properties
                // are not carried over. An empty hand leaves the icon unchanged but still redraws
                // the menu.
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held.getType() != Material.AIR) {
                    kit.setIcon(held.getType().name());
                    plugin.getKitManager().save();
                    Msg.success(player, "Kit icon updated!");
                }
                openKitEdit(player, kit);
            }
            case 23 -> {
                // Applies the kit to the admin without reopening, so the editor stays on screen.
                kit.apply(player);
                Msg.success(player, "Kit applied!");
            }
            case 40 -> {
                if (click.isShiftClick()) {
                    plugin.getKitManager().delete(id);
                    Msg.success(player, "Kit deleted!");
                    openKitList(player);
                } else {
                    Msg.error(player, "Shift-click to confirm deletion!");
                }
            }
            case 44 -> openKitList(player);
        }
    }

    private void handleShopList(Player player, ItemStack it, int slot, int size) {
        // The create button only prints the command to use; shops are created through that
        // command, not from this menu.
        if (slot == size - 5) {
            player.closeInventory();
            Msg.info(player, "Use: /arena shop create <name>");
            return;
        }
        if (slot == size - 1) {
            openMain(player);
            return;
        }

        String id = getData(it);
        if (id == null) return;
        Shop shop = plugin.getShopManager().get(id);
        if (shop != null) {
            openShopEdit(player, shop);
        }
    }

    private void handleShopEdit(Player player, ItemStack it, int slot, int size, ClickType click) {
        // Finds the shop from editing, then tests the fixed button offsets before treating the
        // click as a shop item. Item entries occupy slots below size - 9, so they never overlap
        // the buttons.
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        Shop shop = plugin.getShopManager().get(id);
        if (shop == null) return;

        if (slot == size - 8) {
            ItemStack held = player.getInventory().getItemInMainHand();
            if (held.getType() != Material.AIR) {
                // The new id is the lower-case material name plus the current time in milliseconds
                // modulo 10000. For example, DIAMOND_SWORD at a time ending in 84213 gives
                // diamond_sword_4213. New items start in the STARTER tier at cost 100 and hold a
                // copy of the held stack.
                String itemId = held.getType().name().toLowerCase() + "_" + System.currentTimeMillis() % 10000;
                ShopItem shopItem = new ShopItem(itemId);
                shopItem.setName(formatName(held.getType().name()));
                shopItem.setMaterial(held.getType());
                shopItem.setItem(held.clone());
                shopItem.setTier(ShopTier.STARTER);
                shopItem.setCost(100);
                shop.addItem(shopItem);
                plugin.getShopManager().save();
                Msg.success(player, "Item added!");
            }
            openShopEdit(player, shop);
            return;
        }

        if (slot == size - 6) {
            player.closeInventory();
            Msg.info(player, "Use: /shop rename " + shop.getId() + " <new name>");
            return;
        }

        if (slot == size - 4) {
            List<ShopItem> sorted = new ArrayList<>(shop.getItems());
            // Orders items by tier ordinal, then by ascending cost. Items (tier 0, cost 200),
            // (tier 1, cost 50) and (tier 0, cost 100) become (0, 100), (0, 200), (1, 50).
            sorted.sort(java.util.Comparator.comparingInt((ShopItem si) -> si.getTier().ordinal())
                    .thenComparingInt(ShopItem::getCost));
            // Every item is removed, looping over a copy so the removals do not change the
            // collection being iterated. All items are then added back in sorted order, and this
            // rebuild is what stores the new order.
            for (ShopItem si : new ArrayList<>(shop.getItems())) {
                shop.removeItem(si.getId());
            }
            for (ShopItem si : sorted) {
                shop.addItem(si);
            }
            plugin.getShopManager().save();
            Msg.success(player, "Sorted " + sorted.size() + " items by tier and cost.");
            openShopEdit(player, shop);
            return;
        }

        // The "default" test repeats the rule from openShopEdit, so this slot can never delete the
        // default shop even if it is clicked.
        if (slot == size - 2 && !id.equals("default")) {
            if (click.isShiftClick()) {
                plugin.getShopManager().delete(id);
                Msg.success(player, "Shop deleted!");
                openShopList(player);
            } else {
                Msg.error(player, "Shift-click to confirm deletion!");
            }
            return;
        }

        if (slot == size - 1) {
            openShopList(player);
            return;
        }

        // Any other click acts on a shop item: shift-click removes it, right-click moves it to the
        // next tier with wrap-around, and any other click type opens the item editor.
        String itemId = getData(it);
        if (itemId == null) return;
        ShopItem shopItem = shop.getItem(itemId);
        if (shopItem == null) return;

        if (click.isShiftClick()) {
            shop.removeItem(itemId);
            plugin.getShopManager().save();
            Msg.success(player, "Item removed!");
            openShopEdit(player, shop);
        } else if (click.isRightClick()) {
            ShopTier[] tiers = ShopTier.values();
            int current = shopItem.getTier().ordinal();
            shopItem.setTier(tiers[(current + 1) % tiers.length]);
            plugin.getShopManager().save();
            Msg.success(player, "Tier: " + shopItem.getTier().getFormatted());
            openShopEdit(player, shop);
        } else {
            openItemEdit(player, shop, shopItem);
        }
    }

    private void handleItemEdit(Player player, int slot, ClickType click) {
        // Both ids are required. If the shop or item no longer resolves, for example because the
        // item was removed, the click is ignored.
        String shopId = editing.get(player.getUniqueId());
        String itemId = editingItem.get(player.getUniqueId());
        if (shopId == null || itemId == null) return;
        Shop shop = plugin.getShopManager().get(shopId);
        if (shop == null) return;
        ShopItem shopItem = shop.getItem(itemId);
        if (shopItem == null) return;

        switch (slot) {
            case 19 -> {
                // Shift picks a step of 100 instead of 10, and right-click makes the step
                // negative. Cost never drops below 0: cost 50 with shift-right gives -50, stored
                // as 0.
                int delta = click.isShiftClick() ? 100 : 10;
                if (click.isRightClick()) delta = -delta;
                shopItem.setCost(Math.max(0, shopItem.getCost() + delta));
                plugin.getShopManager().save();
                openItemEdit(player, shop, shopItem);
            }
            case 21 -> openTierSelect(player, shopId, itemId);
            case 23 -> {
                // Shift-click stores -1 (Unlimited). Otherwise the count moves by one but never
                // below -1, so a right click at 0 also reaches Unlimited and a left click at -1
                // returns to 0.
                if (click.isShiftClick()) {
                    shopItem.setMaxPurchases(-1);
                } else {
                    int delta = click.isLeftClick() ? 1 : -1;
                    shopItem.setMaxPurchases(Math.max(-1, shopItem.getMaxPurchases() + delta));
                }
                plugin.getShopManager().save();
                openItemEdit(player, shop, shopItem);
            }
            case 29 -> {
                // Item types cycle by ordinal and wrap to the first constant after the last.
                ShopItem.Type[] types = ShopItem.Type.values();
                int current = shopItem.getType().ordinal();
                shopItem.setType(types[(current + 1) % types.length]);
                plugin.getShopManager().save();
                openItemEdit(player, shop, shopItem);
            }
            case 31 -> {
                // Replaces the stored stack and material with a copy of the held item, keeping
                // name, cost, tier and limits. An empty hand changes nothing and only redraws.
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held.getType() != Material.AIR) {
                    shopItem.setItem(held.clone());
                    shopItem.setMaterial(held.getType());
                    plugin.getShopManager().save();
                    Msg.success(player, "Item updated!");
                }
                openItemEdit(player, shop, shopItem);
            }
            case 44 -> openShopEdit(player, shop);
        }
    }

    private void handleTierSelect(Player player, ItemStack it, int slot) {
        // Slot 22 returns to the item editor only when the shop and item still resolve; otherwise
        // the tier menu stays open.
        if (slot == 22) {
            String shopId = editing.get(player.getUniqueId());
            String itemId = editingItem.get(player.getUniqueId());
            if (shopId != null && itemId != null) {
                Shop shop = plugin.getShopManager().get(shopId);
                ShopItem shopItem = shop != null ? shop.getItem(itemId) : null;
                if (shop != null && shopItem != null) {
                    openItemEdit(player, shop, shopItem);
                }
            }
            return;
        }

        // Other clicks read the tier constant name stored on the entry, apply it through
        // ShopTier.fromName, save, and return to the item editor.
        String tierName = getData(it);
        if (tierName == null) return;
        String shopId = editing.get(player.getUniqueId());
        String itemId = editingItem.get(player.getUniqueId());
        if (shopId == null || itemId == null) return;
        Shop shop = plugin.getShopManager().get(shopId);
        ShopItem shopItem = shop != null ? shop.getItem(itemId) : null;
        if (shopItem != null) {
            shopItem.setTier(ShopTier.fromName(tierName));
            plugin.getShopManager().save();
            Msg.success(player, "Tier set to " + shopItem.getTier().getFormatted());
            openItemEdit(player, shop, shopItem);
        }
    }

    private void handleGameList(Player player, ItemStack it, int slot,
                                int size, ClickType click) {
        if (slot == size - 1) {
            openMain(player);
            return;
        }

        String id = getData(it);
        if (id == null) return;
        GameSession session = plugin.getGameManager().getSession(id);
        if (session == null) return;

        if (click.isRightClick()) {
            Msg.info(player, "Players in " + id + ":");
            for (UUID uuid : session.getPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    Msg.send(player, " - " + p.getName() + " (pts: " + session.getPoints().getPoints(uuid) + ")");
                }
            }
        } else {
            session.end();
            Msg.success(player, "Game ended!");
            openGameList(player);
        }
    }

    /**
     * Each handled case changes one key in memory, then the shared tail writes the config to disk
     * and redraws the menu. Back and unhandled slots return before that tail, so clicking a pane
     * saves nothing.
     */
    private void handleGlobalSettings(Player player, int slot, ClickType click) {
        org.bukkit.configuration.file.FileConfiguration cfg = plugin.getConfig();
        switch (slot) {
            case 10 -> {
                // Starting points move by 50 and never go below 0; 20 with a right click becomes
                // 0.
                int v = cfg.getInt("game.starting-points", 500) + (click.isLeftClick() ? 50 : -50);
                cfg.set("game.starting-points", Math.max(0, v));
            }
            case 12 -> {
                int v = cfg.getInt("game.kill-bonus", 0) + (click.isLeftClick() ? 5 : -5);
                cfg.set("game.kill-bonus", Math.max(0, v));
            }
            // Finds the stored name among the Difficulty constants and moves to the next one,
            // wrapping at the end. A name that matches no constant leaves idx at 0, so the second
            // constant is chosen.
            case 14 -> {
                Difficulty[] vals = Difficulty.values();
                int idx = 0;
                String cur = cfg.getString("game.default-difficulty", "NORMAL");
                for (int i = 0; i < vals.length; i++) {
                    if (vals[i].name().equals(cur)) {
                        idx = i;
                    }
                }
                cfg.set("game.default-difficulty", vals[(idx + 1) % vals.length].name());
            }
            // Same search-and-advance as the difficulty case, over GameMode constants and the
            // game.default-mode key.
            case 16 -> {
                GameMode[] vals = GameMode.values();
                int idx = 0;
                String cur = cfg.getString("game.default-mode", "WAVES");
                for (int i = 0; i < vals.length; i++) {
                    if (vals[i].name().equals(cur)) {
                        idx = i;
                    }
                }
                cfg.set("game.default-mode", vals[(idx + 1) % vals.length].name());
            }
            case 28 -> {
                int v = cfg.getInt("game.wave-delay", 5) + (click.isLeftClick() ? 1 : -1);
                cfg.set("game.wave-delay", Math.max(0, v));
            }
            // Each toggle treats a missing key as true, so the first click on an unset key stores
            // false.
            case 30 -> cfg.set("game.health-regen", !cfg.getBoolean("game.health-regen", true));
            case 32 -> cfg.set("game.announcements", !cfg.getBoolean("game.announcements", true));
            case 34 -> cfg.set("game.sounds", !cfg.getBoolean("game.sounds", true));
            case 44 -> { openMain(player); return; }
            default -> { return; }
        }
        plugin.saveConfig();
        openGlobalSettings(player);
    }

    /**
     * Uses the same shape as handleGlobalSettings: handled cases change the config in memory, the
     * tail saves and redraws, and Back, the info button and unhandled slots return early.
     */
    private void handleWaveConfig(Player player, int slot, ClickType click) {
        org.bukkit.configuration.file.FileConfiguration cfg = plugin.getConfig();
        switch (slot) {
            case 10 -> {
                int v = cfg.getInt("wave.base-count", 5) + (click.isLeftClick() ? 1 : -1);
                // The base count never drops below 1, so a right click at 1 keeps it at 1.
                cfg.set("wave.base-count", Math.max(1, v));
            }
            case 12 -> {
                int v = cfg.getInt("wave.scaling", 2) + (click.isLeftClick() ? 1 : -1);
                cfg.set("wave.scaling", Math.max(0, v));
            }
            case 14 -> {
                int v = cfg.getInt("wave.health-scale", 10) + (click.isLeftClick() ? 5 : -5);
                cfg.set("wave.health-scale", Math.max(0, v));
            }
            case 16 -> {
                int v = cfg.getInt("wave.damage-scale", 5) + (click.isLeftClick() ? 5 : -5);
                cfg.set("wave.damage-scale", Math.max(0, v));
            }
            case 28 -> { Msg.info(player, "Open mob types from the arena edit menu (per-arena setting)."); return; }
            case 30 -> {
                int v = cfg.getInt("wave.boss-every", 5) + (click.isLeftClick() ? 1 : -1);
                // Boss frequency is kept at 1 or more: at 1, a right click gives 0, which is
                // stored as 1.
                cfg.set("wave.boss-every", Math.max(1, v));
            }
            case 32 -> {
                int v = cfg.getInt("wave.bonus-mult", 50) + (click.isLeftClick() ? 10 : -10);
                cfg.set("wave.bonus-mult", Math.max(0, v));
            }
            case 34 -> {
                // Shift-click stores 0 (Unlimited). Other clicks move by 5 but not below 0, so 5
                // with a right click returns to Unlimited.
                if (click.isShiftClick()) {
                    cfg.set("wave.max-wave", 0);
                } else {
                    int v = cfg.getInt("wave.max-wave", 0) + (click.isLeftClick() ? 5 : -5);
                    cfg.set("wave.max-wave", Math.max(0, v));
                }
            }
            case 44 -> { openMain(player); return; }
            default -> { return; }
        }
        plugin.saveConfig();
        openWaveConfig(player);
    }

    private void handleMobSelect(Player player, ItemStack it, int slot) {
        // The Back slot returns to the arena editor when an arena is stored, otherwise to the wave
        // config. Toggling needs both a tagged entry and a stored arena.
        Arena arena = currentArena(player);
        if (slot == 44) {
            if (arena != null) openArenaEdit(player, arena);
            else openWaveConfig(player);
            return;
        }

        String mobName = getData(it);
        if (mobName == null || arena == null) return;

        // The stored name is turned back into a constant with valueOf. A name that matches no
        // constant throws IllegalArgumentException, which is swallowed so the menu is simply
        // redrawn. Each successful click flips the type between disabled and enabled, saves, and
        // reports the new state.
        try {
            MobType type = MobType.valueOf(mobName);
            arena.toggleMob(type);
            plugin.getArenaManager().save();
            Msg.success(player, mobName + ": " + (arena.isMobDisabled(type) ? ChatColor.RED + "OFF" : ChatColor.GREEN + "ON"));
        } catch (IllegalArgumentException ignored) {
        }
        openMobSelect(player);
    }

    private void handleKitSelect(Player player, ItemStack it, int slot) {
        // Back at 35 and "No Kit" at 4 are tested before any item data is read. Any tagged kit
        // entry, including the one already assigned, is written to the arena and saved, and the
        // editor reopens.
        String arenaId = editing.get(player.getUniqueId());
        if (arenaId == null) return;
        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena == null) return;

        if (slot == 35) {
            openArenaEdit(player, arena);
            return;
        }
        if (slot == 4) {
            arena.setKitId(null);
            plugin.getArenaManager().save();
            Msg.success(player, "Kit removed from arena");
            openArenaEdit(player, arena);
            return;
        }
        String kitId = getData(it);
        if (kitId != null) {
            arena.setKitId(kitId);
            plugin.getArenaManager().save();
            Msg.success(player, "Kit " + kitId + " assigned to arena");
            openArenaEdit(player, arena);
        }
    }

    private void handleShopSelectClick(Player player, ItemStack it, int slot) {
        // Same flow as handleKitSelect without a clear option: Back at 35 returns, and any tagged
        // shop entry is assigned, saved, and followed by the arena editor.
        String arenaId = editing.get(player.getUniqueId());
        if (arenaId == null) return;
        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena == null) return;

        if (slot == 35) {
            openArenaEdit(player, arena);
            return;
        }
        String shopId = getData(it);
        if (shopId != null) {
            arena.setShopId(shopId);
            plugin.getArenaManager().save();
            Msg.success(player, "Shop " + shopId + " assigned to arena");
            openArenaEdit(player, arena);
        }
    }

    /**
     * A switch expression over an enum without a default must name every constant or it does not
     * compile, so each new MobType needs a case here.
     */
    private Material getMobIcon(MobType mob) {
        return switch (mob) {
            case ZOMBIE -> Material.ZOMBIE_HEAD;
            case SKELETON -> Material.SKELETON_SKULL;
            case SPIDER -> Material.SPIDER_EYE;
            case CREEPER -> Material.CREEPER_HEAD;
            case ENDERMAN -> Material.ENDER_PEARL;
            case WITCH -> Material.SPLASH_POTION;
            case BLAZE -> Material.BLAZE_ROD;
            case WITHER_SKELETON -> Material.WITHER_SKELETON_SKULL;
            case PIGLIN_BRUTE -> Material.GOLDEN_AXE;
            case VINDICATOR -> Material.IRON_AXE;
            case RAVAGER -> Material.RAVAGER_SPAWN_EGG;
            case WARDEN -> Material.SCULK_SHRIEKER;
        };
    }

    /**
     * Turns an enum-style name into words. DIAMOND_SWORD becomes diamond_sword, splits into
     * diamond and sword, and yields "Diamond Sword". Empty pieces from doubled underscores are
     * skipped, and trim removes the trailing space.
     */
    private String formatName(String name) {
        String[] words = name.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1))
                        .append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Builds a new stack with the given display name and lore, skipping every empty string. The
     * empty strings that callers pass, whether between lines or from a conditional that yields "",
     * never reach the lore. If the material has no item meta, the stack is returned without a
     * name.
     */
    private ItemStack item(Material material, String name, String... lore) {
        ItemStack it = new ItemStack(material);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreList = new ArrayList<>();
            for (String line : lore) {
                if (!line.isEmpty()) {
                    loreList.add(line);
                }
            }
            meta.setLore(loreList);
            it.setItemMeta(meta);
        }
        return it;
    }

    // Stores the id as a hidden (black, obfuscated) last lore line
    private void setData(ItemStack it, String data) {
        // A null stack does nothing, and a stack without meta stays untagged, so getData returns
        // null for it. The tag is appended after all existing lore, so callers must add their own
        // lore lines first.
        if (it == null) return;
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            lore.add(ChatColor.BLACK.toString() + ChatColor.MAGIC + data);
            meta.setLore(lore);
            it.setItemMeta(meta);
        }
    }

    /**
     * Reads only the last lore line and accepts it only if it starts with the black-then-magic
     * prefix that setData writes. Each color code is two characters, so substring(4) removes
     * exactly that prefix, and stripColor removes any codes still left. Any other last line gives
     * null, which callers treat as a click on a plain button or pane.
     */
    private String getData(ItemStack it) {
        if (it == null || !it.hasItemMeta()) return null;
        ItemMeta meta = it.getItemMeta();
        if (meta == null || !meta.hasLore()) return null;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return null;
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK.toString() + ChatColor.MAGIC)) {
            return ChatColor.stripColor(last.substring(4));
        }
        return null;
    }

    /**
     * Shows the coordinates rounded to whole numbers, without the world: 12.6, 64.0, -3.4 gives
     * "13, 64, -3". A null location gives "Not set".
     */
    private String locStr(Location loc) {
        if (loc == null) return "Not set";
        return String.format("%.0f, %.0f, %.0f", loc.getX(), loc.getY(), loc.getZ());
    }
}
