package AM.arenaMaker.data;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps every player's stats, stored in stats.yml by UUID, and ranks them for the leaderboards.
 */
public class StatsManager {

    private final ArenaMaker plugin;
    private final Map<UUID, PlayerStats> stats;
    private final File file;
    private FileConfiguration data;

    public StatsManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.stats = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        load();
    }

    /**
     * A player seen for the first time gets a fresh record, which is kept and saved from then on.
     */
    public PlayerStats get(UUID uuid) {
        return stats.computeIfAbsent(uuid, PlayerStats::new);
    }

    /**
     * 1-based place in the ELO ranking, the same order getTopByElo gives. A player with no record
     * ranks after everyone.
     */
    public int getRank(UUID uuid) {
        List<PlayerStats> ranking = getTopByElo(stats.size());
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i).getUuid().equals(uuid)) return i + 1;
        }
        return ranking.size() + 1;
    }

    // ==================== LEADERBOARDS ====================
    // Best first, at most limit entries. A limit of zero or less gives an empty list.

    public List<PlayerStats> getTopByWins(int limit) { return top(Comparator.comparingInt(PlayerStats::getWins), limit); }
    public List<PlayerStats> getTopByKills(int limit) { return top(Comparator.comparingInt(PlayerStats::getKills), limit); }
    public List<PlayerStats> getTopByElo(int limit) { return top(Comparator.comparingInt(PlayerStats::getElo), limit); }
    /**
     * Ranks the best streak, which is the value the streak leaderboards show.
     */
    public List<PlayerStats> getTopByStreak(int limit) { return top(Comparator.comparingInt(PlayerStats::getBestStreak), limit); }
    public List<PlayerStats> getTopByEarnings(int limit) { return top(Comparator.comparingDouble(PlayerStats::getEarnings), limit); }
    public List<PlayerStats> getTopByKdr(int limit) { return top(Comparator.comparingDouble(PlayerStats::getKdr), limit); }

    private List<PlayerStats> top(Comparator<PlayerStats> by, int limit) {
        return stats.values().stream()
            .sorted(by.reversed())
            .limit(Math.max(0, limit))
            .collect(Collectors.toList());
    }

    // ==================== PERSISTENCE ====================

    public void load() {
        stats.clear();
        if (!file.exists()) { data = new YamlConfiguration(); return; }
        data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("stats");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection playerSection = section.getConfigurationSection(key);
            if (playerSection == null) continue;
            // Keys that are not UUIDs are skipped.
            try {
                UUID uuid = UUID.fromString(key);
                stats.put(uuid, PlayerStats.load(uuid, playerSection));
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Rebuilds stats.yml from memory. A failed write is only logged.
     */
    public void save() {
        data = new YamlConfiguration();
        for (PlayerStats playerStats : stats.values()) {
            playerStats.save(data.createSection("stats." + playerStats.getUuid()));
        }
        try { data.save(file); } catch (IOException e) {
            plugin.getLogger().severe("Failed to save stats: " + e.getMessage());
        }
    }
}
