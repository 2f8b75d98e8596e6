/*
 * Builds two chest menus, a personal stats page and a 54-slot leaderboard, and handles clicks in
 * both through one listener. Buttons that switch views carry a hidden tag as their last lore line:
 * setData writes it when a menu is built, and getData reads it back in onClick. onClick then calls
 * open or openLeaderboard to redraw the view. Both menus are recognised only by their window
 * title, so the title constants connect building and click handling. Leaderboard rows come from
 * the plugin's stats manager, and money values are formatted by its Vault hook.
 */
package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.data.PlayerStats;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * GUI for viewing player statistics and leaderboards
 */
public class StatsGUI implements Listener {
    /**
     * Used to reach the stats manager and Vault hook on every menu build, and to register this
     * listener.
     */
    private final ArenaMaker plugin;
    
    /**
     * onClick matches this title exactly to decide whether a click belongs to the stats menu, so
     * changing it changes which clicks are intercepted.
     */
    private static final String STATS_TITLE = ChatColor.DARK_AQUA + "Your Stats";
    /**
     * Leaderboard titles are this prefix plus the formatted type name; onClick uses startsWith so
     * every leaderboard type is caught.
     */
    private static final String LEADERBOARD_PREFIX = ChatColor.GOLD + "Leaderboard: ";
    
    public StatsGUI(ArenaMaker plugin) {
        this.plugin = plugin;
        // Registering here means constructing the object is enough for its click handler to
        // receive events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Open the player's own stats GUI
     */
    public void open(Player player) {
        // 45 slots gives five rows, slots 0 to 44; the close button uses the last one.
        Inventory inv = Bukkit.createInventory(null, 45, STATS_TITLE);
        PlayerStats stats = plugin.getStatsManager().get(player.getUniqueId());
        
        // Player head with general info
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // If the meta is null the head is still placed, just without name or lore.
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        if (headMeta != null) {
            headMeta.setOwningPlayer(player);
            headMeta.setDisplayName(ChatColor.AQUA + player.getName());
            List<String> lore = new ArrayList<>();
            // Rank comes from the stats manager separately from the stats object fetched above.
            lore.add(ChatColor.GRAY + "Rank #" + plugin.getStatsManager().getRank(player.getUniqueId()));
            lore.add(ChatColor.GRAY + "ELO: " + ChatColor.WHITE + stats.getElo());
            headMeta.setLore(lore);
            head.setItemMeta(headMeta);
        }
        inv.setItem(4, head);
        
        // Combat stats
        inv.setItem(19, item(Material.DIAMOND_SWORD, ChatColor.GREEN + "Combat Stats",
            ChatColor.GRAY + "Kills: " + ChatColor.WHITE + stats.getKills(),
            ChatColor.GRAY + "Deaths: " + ChatColor.WHITE + stats.getDeaths(),
            ChatColor.GRAY + "KDR: " + ChatColor.WHITE + String.format("%.2f", stats.getKdr())));
        
        // Match stats
        inv.setItem(21, item(Material.GOLDEN_APPLE, ChatColor.YELLOW + "Match Stats",
            ChatColor.GRAY + "Wins: " + ChatColor.WHITE + stats.getWins(),
            ChatColor.GRAY + "Losses: " + ChatColor.WHITE + stats.getLosses(),
            ChatColor.GRAY + "Draws: " + ChatColor.WHITE + stats.getDraws(),
            ChatColor.GRAY + "Win Rate: " + ChatColor.WHITE + String.format("%.1f%%", stats.getWinRate())));
        
        // Streak
        inv.setItem(23, item(Material.BLAZE_POWDER, ChatColor.RED + "Streak",
            ChatColor.GRAY + "Current: " + ChatColor.WHITE + stats.getStreak(),
            ChatColor.GRAY + "Best: " + ChatColor.WHITE + stats.getBestStreak()));
        
        // Economy
        inv.setItem(25, item(Material.GOLD_INGOT, ChatColor.GOLD + "Economy",
            ChatColor.GRAY + "Earnings: " + ChatColor.WHITE + plugin.getVaultHook().format(stats.getEarnings()),
            ChatColor.GRAY + "Wagered: " + ChatColor.WHITE + plugin.getVaultHook().format(stats.getWagered())));
        
        // Leaderboard buttons
        inv.setItem(37, item(Material.NETHER_STAR, ChatColor.GOLD + "Top ELO", 
            ChatColor.GRAY + "View leaderboard", "", ChatColor.DARK_AQUA + "Click to view"));
        // The tag is appended after the item's visible lore so that it ends up as the last line,
        // which is the only line getData inspects.
        setData(inv.getItem(37), "elo");
        
        inv.setItem(38, item(Material.DIAMOND_SWORD, ChatColor.GREEN + "Top Kills", 
            ChatColor.GRAY + "View leaderboard", "", ChatColor.DARK_AQUA + "Click to view"));
        setData(inv.getItem(38), "kills");
        
        inv.setItem(39, item(Material.GOLDEN_APPLE, ChatColor.YELLOW + "Top Wins", 
            ChatColor.GRAY + "View leaderboard", "", ChatColor.DARK_AQUA + "Click to view"));
        setData(inv.getItem(39), "wins");
        
        inv.setItem(40, item(Material.BLAZE_POWDER, ChatColor.RED + "Top Streak", 
            ChatColor.GRAY + "View leaderboard", "", ChatColor.DARK_AQUA + "Click to view"));
        setData(inv.getItem(40), "streak");
        
        inv.setItem(41, item(Material.GOLD_INGOT, ChatColor.GOLD + "Top Earnings", 
            ChatColor.GRAY + "View leaderboard", "", ChatColor.DARK_AQUA + "Click to view"));
        setData(inv.getItem(41), "earnings");
        
        // Close
        inv.setItem(44, item(Material.BARRIER, ChatColor.RED + "Close", "", ChatColor.DARK_AQUA + "Click to close"));
        
        // Opening a new inventory replaces whatever menu the player had open, which is how
        // switching views works.
        player.openInventory(inv);
    }
    
    /**
     * Open a leaderboard GUI
     */
    public void openLeaderboard(Player player, String type) {
        // Unknown types fall back to "ELO" here and in getTopList, so title and contents stay
        // consistent.
        String title = formatLeaderboardType(type);
        Inventory inv = Bukkit.createInventory(null, 54, LEADERBOARD_PREFIX + title);
        
        // 45 rows fill slots 0 to 44, leaving the bottom row for navigation; Math.min below covers
        // lists shorter than the limit.
        List<PlayerStats> top = getTopList(type, 45);
        
        for (int i = 0; i < Math.min(top.size(), 45); i++) {
            PlayerStats stats = top.get(i);
            OfflinePlayer op = Bukkit.getOfflinePlayer(stats.getUuid());
            // An offline player the server has no record of may have a null name, so a placeholder
            // is shown.
            String name = op.getName() != null ? op.getName() : "Unknown";
            String value = getTopValue(stats, type);
            
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(op);
                // Rank is the zero-based index plus one; for example i = 0 gives a gold "#1" and i
                // = 3 a white "#4".
                meta.setDisplayName(getRankColor(i + 1) + "#" + (i + 1) + " " + ChatColor.WHITE + name);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + formatLeaderboardType(type) + ": " + ChatColor.AQUA + value);
                lore.add("");
                lore.add(ChatColor.GRAY + "Wins: " + stats.getWins() + " | Kills: " + stats.getKills());
                lore.add(ChatColor.GRAY + "ELO: " + stats.getElo() + " | KDR: " + String.format("%.2f", stats.getKdr()));
                meta.setLore(lore);
                head.setItemMeta(meta);
            }
            // Slot index equals the zero-based rank, so heads read left to right in rank order.
            inv.setItem(i, head);
        }
        
        // Navigation
        inv.setItem(45, item(Material.NETHER_STAR, ChatColor.GOLD + "ELO", "", ChatColor.DARK_AQUA + "Click"));
        setData(inv.getItem(45), "elo");
        
        inv.setItem(46, item(Material.DIAMOND_SWORD, ChatColor.GREEN + "Kills", "", ChatColor.DARK_AQUA + "Click"));
        setData(inv.getItem(46), "kills");
        
        inv.setItem(47, item(Material.GOLDEN_APPLE, ChatColor.YELLOW + "Wins", "", ChatColor.DARK_AQUA + "Click"));
        setData(inv.getItem(47), "wins");
        
        inv.setItem(48, item(Material.BLAZE_POWDER, ChatColor.RED + "Streak", "", ChatColor.DARK_AQUA + "Click"));
        setData(inv.getItem(48), "streak");
        
        inv.setItem(49, item(Material.GOLD_INGOT, ChatColor.GOLD + "Earnings", "", ChatColor.DARK_AQUA + "Click"));
        setData(inv.getItem(49), "earnings");
        
        // Back to stats
        inv.setItem(52, item(Material.BOOK, ChatColor.AQUA + "Your Stats", "", ChatColor.DARK_AQUA + "Click to view"));
        // "mystats" is the one tag onClick treats as a return to the personal stats view rather
        // than a leaderboard type.
        setData(inv.getItem(52), "mystats");
        
        inv.setItem(53, item(Material.BARRIER, ChatColor.RED + "Close", "", ChatColor.DARK_AQUA + "Click"));
        
        player.openInventory(inv);
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        String title = event.getView().getTitle();
        // Clicks in any other inventory pass through untouched.
        if (!title.equals(STATS_TITLE) && !title.startsWith(LEADERBOARD_PREFIX)) return;
        
        // Cancelling before the item checks stops players from moving items, including into empty
        // slots, in either menu.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        // Close buttons carry no tag, so they are recognised by material before getData is
        // consulted.
        if (clicked.getType() == Material.BARRIER) {
            player.closeInventory();
            return;
        }
        
        String data = getData(clicked);
        // Untagged items such as the stat displays and leaderboard heads do nothing when clicked.
        if (data == null) return;
        
        if (data.equals("mystats")) {
            open(player);
            return;
        }
        
        // Open leaderboard
        openLeaderboard(player, data);
    }
    
    /**
     * Type matching is case-insensitive; "kdr" has a branch here although no button in these menus
     * sets that tag, so only direct callers can reach it.
     */
    private List<PlayerStats> getTopList(String type, int limit) {
        return switch (type.toLowerCase()) {
            case "wins" -> plugin.getStatsManager().getTopByWins(limit);
            case "kills" -> plugin.getStatsManager().getTopByKills(limit);
            case "streak" -> plugin.getStatsManager().getTopByStreak(limit);
            case "earnings" -> plugin.getStatsManager().getTopByEarnings(limit);
            case "kdr" -> plugin.getStatsManager().getTopByKdr(limit);
            default -> plugin.getStatsManager().getTopByElo(limit);
        };
    }
    
    /**
     * The "streak" board shows best streak, not current streak; the fallback is ELO, matching
     * getTopList and formatLeaderboardType.
     */
    private String getTopValue(PlayerStats stats, String type) {
        return switch (type.toLowerCase()) {
            case "wins" -> String.valueOf(stats.getWins());
            case "kills" -> String.valueOf(stats.getKills());
            case "streak" -> String.valueOf(stats.getBestStreak());
            case "earnings" -> plugin.getVaultHook().format(stats.getEarnings());
            case "kdr" -> String.format("%.2f", stats.getKdr());
            default -> String.valueOf(stats.getElo());
        };
    }
    
    private String formatLeaderboardType(String type) {
        return switch (type.toLowerCase()) {
            case "wins" -> "Wins";
            case "kills" -> "Kills";
            case "streak" -> "Streak";
            case "earnings" -> "Earnings";
            case "kdr" -> "KDR";
            default -> "ELO";
        };
    }
    
    /**
     * Only ranks 1 to 3 get special colours; every later rank is white.
     */
    private ChatColor getRankColor(int rank) {
        return switch (rank) {
            case 1 -> ChatColor.GOLD;
            case 2 -> ChatColor.GRAY;
            case 3 -> ChatColor.DARK_RED;
            default -> ChatColor.WHITE;
        };
    }
    
    /**
     * Empty strings in lore become blank spacer lines; a null meta returns the bare item.
     */
    private ItemStack item(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreList = new ArrayList<>();
            for (String line : lore) loreList.add(line);
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Appends rather than replaces, so the item's existing lore is kept and the tag is always the
     * final line; a null item is ignored.
     */
    private void setData(ItemStack item, String data) {
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            // Black plus magic formatting renders the tag as a dark scrambled line rather than
            // readable text.
            lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + data);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }
    
    /**
     * Returns null for any item without lore or whose last line lacks the tag prefix.
     */
    private String getData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return null;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return null;
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK + "" + ChatColor.MAGIC)) {
            // The two colour codes take four characters, so for a last line of black, magic and
            // "wins", substring(4) yields "wins"; stripColor removes any further codes.
            return ChatColor.stripColor(last.substring(4));
        }
        return null;
    }
}
