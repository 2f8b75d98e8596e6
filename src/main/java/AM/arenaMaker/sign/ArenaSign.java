/*
 * Represents one world sign bound either to an arena or to a ranking, draws its four lines
 * according to its Type, and saves itself to and loads itself from a YAML configuration section.
 * The owning manager calls update repeatedly with the arena, a busy flag and the queue size.
 * LEADERBOARD and TOP signs ignore those arguments and read ranked PlayerStats from the plugin's
 * stats manager. Custom lines, when set, are written last and replace whatever the layout put on
 * that row. getKey yields the world:x:y:z string the manager indexes signs by.
 */
package AM.arenaMaker.sign;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.data.PlayerStats;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ArenaSign {

    /**
     * Selects the layout update writes. JOIN, QUEUE, STATS and INFO show an arena, while
     * LEADERBOARD and TOP show ranked players and ignore the arena arguments.
     */
    public enum Type {
        JOIN,
        INFO,
        STATS,
        QUEUE,
        LEADERBOARD,
        TOP
    }

    private final Location location;
    private final String arenaId;
    private final Type type;
    /**
     * Per-row overrides for indices 0 to 3; a null or empty entry leaves the row the layout drew.
     */
    private String[] customLines;
    /**
     * One-based rank shown by TOP, or the first of the two consecutive ranks shown by LEADERBOARD.
     */
    private int topPosition;
    /**
     * Ranking key such as wins, kills, elo, streak, earnings or kdr, compared case-insensitively;
     * any other value is treated as elo.
     */
    private String topType;

    public ArenaSign(Location location, String arenaId, Type type) {
        this.location = location;
        this.arenaId = arenaId;
        this.type = type;
        this.customLines = new String[4];
        this.topPosition = 1;
        this.topType = "elo";
    }

    public Location getLocation() {
        return location;
    }

    public String getArenaId() {
        return arenaId;
    }

    public Type getType() {
        return type;
    }

    /**
     * Indices outside 0 to 3 are ignored without an error.
     */
    public void setCustomLine(int line, String text) {
        if (line >= 0 && line < 4) {
            customLines[line] = text;
        }
    }

    public void setTopConfig(int position, String type) {
        this.topPosition = position;
        this.topType = type;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public String getTopType() {
        return topType;
    }

    /**
     * Rewrites the block's lines from current data and commits them. It does nothing if the world
     * is unloaded or the block is no longer a sign. busy picks red or green status text, and a
     * null arena shows a dash as the name.
     */
    public void update(Arena arena, boolean busy, int queueSize) {
        if (location == null || location.getWorld() == null) return;
        
        Block block = location.getBlock();
        if (!(block.getState() instanceof Sign)) return;
        
        Sign signState = (Sign) block.getState();
        ArenaMaker plugin = ArenaMaker.getInstance();
        
        String statusText = busy ? ChatColor.RED + "In Use" : ChatColor.GREEN + "Available";
        String arenaName = arena != null ? arena.getName() : "\u2014";
        
        switch (type) {
            case JOIN:
                signState.setLine(0, ChatColor.DARK_AQUA + "[Arena]");
                signState.setLine(1, ChatColor.WHITE + arenaName);
                signState.setLine(2, statusText);
                signState.setLine(3, ChatColor.GRAY + "Click to join");
                break;
                
            case QUEUE:
                signState.setLine(0, ChatColor.DARK_AQUA + "[Queue]");
                signState.setLine(1, ChatColor.WHITE + arenaName);
                signState.setLine(2, ChatColor.AQUA + String.valueOf(queueSize) + " waiting");
                signState.setLine(3, ChatColor.GRAY + "Click to queue");
                break;
                
            case STATS:
                signState.setLine(0, ChatColor.DARK_AQUA + "[Stats]");
                signState.setLine(1, ChatColor.WHITE + arenaName);
                signState.setLine(2, ChatColor.GRAY + "View your stats");
                signState.setLine(3, ChatColor.AQUA + "Click here");
                break;
                
            case INFO:
                signState.setLine(0, ChatColor.DARK_AQUA + "[Info]");
                signState.setLine(1, ChatColor.WHITE + arenaName);
                // With no arena the preset row is left as empty gray text.
                signState.setLine(2, ChatColor.GRAY + (arena != null ? arena.getPreset().getDisplay() : ""));
                signState.setLine(3, statusText);
                break;
                
            case LEADERBOARD:
                signState.setLine(0, ChatColor.GOLD + "[Leaderboard]");
                signState.setLine(1, ChatColor.WHITE + formatTopType(topType));
                // Shows two consecutive ranks; for example, topPosition 3 puts rank 3 on row 2 and
                // rank 4 on row 3.
                updateTopLine(signState, 2, plugin, topPosition);
                updateTopLine(signState, 3, plugin, topPosition + 1);
                break;
                
            case TOP:
                signState.setLine(0, ChatColor.GOLD + "#" + topPosition);
                updateTopLine(signState, 1, plugin, topPosition);
                signState.setLine(2, ChatColor.GRAY + formatTopType(topType));
                // Clears row 3 so text from an earlier layout does not remain.
                signState.setLine(3, "");
                break;
        }
        
        // Custom lines are applied after the layout and replace those rows. Placeholders are
        // resolved with no player context, and then & color codes are translated.
        for (int i = 0; i < 4; i++) {
            if (customLines[i] != null && !customLines[i].isEmpty()) {
                String parsed = parsePlaceholders(customLines[i], null);
                signState.setLine(i, ChatColor.translateAlternateColorCodes('&', parsed));
            }
        }
        
        // Without this call the edited state is never written back to the block.
        signState.update();
    }

    /**
     * Replaces the STATS layout with this player's kills, deaths, wins and ELO; other sign types
     * are left untouched. The text goes to the shared block, so the next update call redraws the
     * generic STATS layout over it.
     */
    public void updateForPlayer(Player player) {
        Block block = location.getBlock();
        if (!(block.getState() instanceof Sign)) return;
        
        Sign signState = (Sign) block.getState();
        if (type != Type.STATS) return;
        
        ArenaMaker plugin = ArenaMaker.getInstance();
        PlayerStats stats = plugin.getStatsManager().get(player.getUniqueId());
        
        signState.setLine(0, ChatColor.DARK_AQUA + "[Your Stats]");
        signState.setLine(1, ChatColor.WHITE + player.getName());
        signState.setLine(2, ChatColor.GRAY + "K: " + stats.getKills() + " D: " + stats.getDeaths());
        signState.setLine(3, ChatColor.AQUA + "W: " + stats.getWins() + " ELO: " + stats.getElo());
        
        signState.update();
    }

    private void updateTopLine(Sign sign, int line, ArenaMaker plugin, int position) {
        // The limit equals the requested rank, so the list holds at most position entries and the
        // wanted player sits at index position - 1. If fewer players exist, or position is zero or
        // below, the row shows a dashed entry instead.
        List<PlayerStats> top = getTopList(plugin, position);
        
        if (position > 0 && position <= top.size()) {
            PlayerStats stats = top.get(position - 1);
            // The offline-player lookup also resolves players who are not online; a null name
            // falls back to Unknown.
            String name = Bukkit.getOfflinePlayer(stats.getUuid()).getName();
            if (name == null) name = "Unknown";
            
            String value = getTopValue(stats);
            sign.setLine(line, ChatColor.YELLOW + String.valueOf(position) + ". " 
                + ChatColor.WHITE + name + " " + ChatColor.AQUA + value);
        } else {
            sign.setLine(line, ChatColor.GRAY + String.valueOf(position) + ". ---");
        }
    }

    /**
     * Maps topType to the matching stats-manager ranking and falls back to ELO for unrecognized
     * values.
     */
    private List<PlayerStats> getTopList(ArenaMaker plugin, int limit) {
        switch (topType.toLowerCase()) {
            case "wins":
                return plugin.getStatsManager().getTopByWins(limit);
            case "kills":
                return plugin.getStatsManager().getTopByKills(limit);
            case "elo":
                return plugin.getStatsManager().getTopByElo(limit);
            case "streak":
                return plugin.getStatsManager().getTopByStreak(limit);
            case "earnings":
                return plugin.getStatsManager().getTopByEarnings(limit);
            case "kdr":
                return plugin.getStatsManager().getTopByKdr(limit);
            default:
                return plugin.getStatsManager().getTopByElo(limit);
        }
    }

    /**
     * Formats the value shown after the name, using the same cases as getTopList so the value
     * matches the ordering. Earnings round to whole dollars, so 1234.6 becomes $1235, and KDR
     * keeps two decimals.
     */
    private String getTopValue(PlayerStats stats) {
        switch (topType.toLowerCase()) {
            case "wins":
                return String.valueOf(stats.getWins());
            case "kills":
                return String.valueOf(stats.getKills());
            case "elo":
                return String.valueOf(stats.getElo());
            case "streak":
                return String.valueOf(stats.getBestStreak());
            case "earnings":
                return String.format("$%.0f", stats.getEarnings());
            case "kdr":
                return String.format("%.2f", stats.getKdr());
            default:
                return String.valueOf(stats.getElo());
        }
    }

    /**
     * Header text; its cases match getTopList so the header names the ranking actually used.
     */
    private String formatTopType(String type) {
        switch (type.toLowerCase()) {
            case "wins": return "Top Wins";
            case "kills": return "Top Kills";
            case "elo": return "Top ELO";
            case "streak": return "Top Streak";
            case "earnings": return "Top Earnings";
            case "kdr": return "Top KDR";
            default: return "Top ELO";
        }
    }

    /**
     * Placeholders are expanded only if PlaceholderAPI is enabled at call time; otherwise the text
     * comes back unchanged.
     */
    private String parsePlaceholders(String text, Player player) {
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return PlaceholderAPI.setPlaceholders(player, text);
        }
        return text;
    }

    /**
     * A sign counts as valid only while its world is loaded and its block still holds a sign
     * state; the manager drops signs that fail this check.
     */
    public boolean isValid() {
        if (location == null || location.getWorld() == null) return false;
        return location.getBlock().getState() instanceof Sign;
    }

    /**
     * Joins world name and block coordinates, giving for example arena_world:10:64:-5.
     * SignManager.get and remove build the same format, so lookups depend on the two staying
     * identical.
     */
    public String getKey() {
        String world = location != null && location.getWorld() != null ? location.getWorld().getName() : "unknown";
        return world + ":" + location.getBlockX() + ":" + location.getBlockY() + ":" + location.getBlockZ();
    }

    /**
     * Stores block coordinates and settings. Custom lines are written as line0 to line3, and only
     * when they are non-null.
     */
    public void save(ConfigurationSection section) {
        section.set("world", location.getWorld().getName());
        section.set("x", location.getBlockX());
        section.set("y", location.getBlockY());
        section.set("z", location.getBlockZ());
        section.set("arena", arenaId);
        section.set("type", type.name());
        section.set("top-position", topPosition);
        section.set("top-type", topType);
        
        for (int i = 0; i < 4; i++) {
            if (customLines[i] != null) {
                section.set("line" + i, customLines[i]);
            }
        }
    }

    /**
     * Returns null if the stored world is not loaded. A missing type defaults to JOIN, while a
     * stored name that matches no Type constant makes valueOf throw IllegalArgumentException.
     * Missing custom lines read back as null, and update skips those rows.
     */
    public static ArenaSign load(ConfigurationSection section) {
        World world = Bukkit.getWorld(section.getString("world"));
        if (world == null) return null;
        
        Location loc = new Location(world, 
            section.getInt("x"),
            section.getInt("y"),
            section.getInt("z"));
        
        String arenaId = section.getString("arena");
        Type type = Type.valueOf(section.getString("type", "JOIN"));
        
        ArenaSign sign = new ArenaSign(loc, arenaId, type);
        sign.topPosition = section.getInt("top-position", 1);
        sign.topType = section.getString("top-type", "elo");
        
        for (int i = 0; i < 4; i++) {
            sign.customLines[i] = section.getString("line" + i);
        }
        
        return sign;
    }
}
