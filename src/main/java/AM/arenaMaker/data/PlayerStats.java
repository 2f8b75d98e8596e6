/*
 * Holds one player's duel counters (wins, losses, draws, streaks, kills, deaths, money totals) and
 * derives win rate, kill/death ratio and a rating from them. save and load write and read the same
 * nine keys, so a record survives a round trip through a ConfigurationSection.
 */
package AM.arenaMaker.data;

import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Player statistics.
 */
public class PlayerStats {

    private final UUID uuid;
    private int wins;
    private int losses;
    private int draws;
    private int streak;
    private int bestStreak;
    private double earnings;
    private double wagered;
    private int kills;
    private int deaths;

    public PlayerStats(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }
    public int getWins() { return wins; }
    /**
     * A win extends the current streak and lifts bestStreak when it passes it; a loss resets the
     * streak to 0 and a draw leaves it unchanged.
     */
    public void addWin() { wins++; streak++; if (streak > bestStreak) bestStreak = streak; }
    public int getLosses() { return losses; }
    public void addLoss() { losses++; streak = 0; }
    public int getDraws() { return draws; }
    public void addDraw() { draws++; }
    public int getStreak() { return streak; }
    public int getBestStreak() { return bestStreak; }

    public int getTotalMatches() { return wins + losses + draws; }

    public double getWinRate() {
        int total = getTotalMatches();
        // With no matches played this returns 0 instead of dividing by zero; otherwise 3 wins of 4
        // matches gives 75.0.
        if (total == 0) return 0;
        return ((double) wins / total) * 100.0;
    }

    public double getKdr() {
        // With zero deaths the kill count itself is returned, so 5 kills and 0 deaths gives 5.0
        // rather than a division by zero.
        if (deaths == 0) return kills;
        return (double) kills / deaths;
    }

    public double getEarnings() { return earnings; }
    public void addEarnings(double amount) { this.earnings += amount; }

    public double getWagered() { return wagered; }
    public void addWagered(double amount) { this.wagered += amount; }

    public int getKills() { return kills; }
    public void addKill() { kills++; }
    public int getDeaths() { return deaths; }
    public void addDeath() { deaths++; }

    /**
     * Elo-style rating.
     */
    public int getElo() {
        // Computed fresh each call, not stored, and unbounded in both directions; 10 wins, 4
        // losses and a streak of 2 give 1000 + 250 - 80 + 10 = 1180.
        return 1000 + (wins * 25) - (losses * 20) + (streak * 5);
    }

    /**
     * Saves stats to a config section.
     */
    public void save(ConfigurationSection section) {
        // Key names must stay identical to those read in load, or saved values come back as zero.
        section.set("wins", wins);
        section.set("losses", losses);
        section.set("draws", draws);
        section.set("streak", streak);
        section.set("best-streak", bestStreak);
        section.set("earnings", earnings);
        section.set("wagered", wagered);
        section.set("kills", kills);
        section.set("deaths", deaths);
    }

    /**
     * Loads stats from a config section.
     */
    public static PlayerStats load(UUID uuid, ConfigurationSection section) {
        PlayerStats stats = new PlayerStats(uuid);
        // Any key missing from the section defaults to 0, so an empty section yields a fresh
        // record.
        stats.wins = section.getInt("wins", 0);
        stats.losses = section.getInt("losses", 0);
        stats.draws = section.getInt("draws", 0);
        stats.streak = section.getInt("streak", 0);
        stats.bestStreak = section.getInt("best-streak", 0);
        stats.earnings = section.getDouble("earnings", 0);
        stats.wagered = section.getDouble("wagered", 0);
        stats.kills = section.getInt("kills", 0);
        stats.deaths = section.getInt("deaths", 0);
        return stats;
    }
}
