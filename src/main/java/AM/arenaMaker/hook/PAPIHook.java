/*
 * Serves arena statistics, live duel and game state, and server-wide counts to PlaceholderAPI
 * under the "arena" identifier, so placeholders take the form %arena_<params>%. Each onRequest
 * call looks up the player's stats and game session once, then chooses the answer by matching the
 * lowercased params against fixed names. Names that match nothing fall through to prefix handling:
 * "top_" goes to handleTopPlaceholder for leaderboard entries, "queue_" returns a queue's size,
 * and anything else returns null. All data is read live from the plugin's managers on each
 * request; nothing is cached here.
 */
package AM.arenaMaker.hook;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.data.PlayerStats;
import AM.arenaMaker.duel.DuelMatch;
import AM.arenaMaker.game.GameSession;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class PAPIHook extends PlaceholderExpansion {

    /**
     * Gives access to every manager the placeholders read from, and to the plugin descriptor for
     * the version.
     */
    private final ArenaMaker plugin;

    public PAPIHook(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        return "arena";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "ArenaMaker";
    }

    @NotNull
    @Override
    public String getVersion() {
        // Reported version follows the plugin's own descriptor instead of a separate constant.
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps PlaceholderAPI from unregistering this expansion when
        // PlaceholderAPI itself reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        // Without a player there are no per-player values, so an empty string is returned for
        // every placeholder, including the global ones.
        if (offlinePlayer == null) return "";

        // Both lookups run for every request so the cases can share them; game is null whenever
        // the player has no game session.
        PlayerStats stats = plugin.getStatsManager().get(offlinePlayer.getUniqueId());
        GameSession game = plugin.getGameManager().getPlayerSession(offlinePlayer.getUniqueId());

        // Only the fixed names match case-insensitively; the default branch tests the original
        // params, so "top_" and "queue_" prefixes are case-sensitive.
        switch (params.toLowerCase()) {
            // ── Stats ───────────────────────────────────────────────────────
            case "wins":
                return String.valueOf(stats.getWins());
            case "losses":
                return String.valueOf(stats.getLosses());
            case "draws":
                return String.valueOf(stats.getDraws());
            case "streak":
                return String.valueOf(stats.getStreak());
            case "best_streak":
                return String.valueOf(stats.getBestStreak());
            case "elo":
                return String.valueOf(stats.getElo());
            case "rank":
                return String.valueOf(plugin.getStatsManager().getRank(offlinePlayer.getUniqueId()));
            case "winrate":
                // One decimal place, so a rate of 66.666 becomes "66.7"; String.format uses the
                // default locale, which may print a comma instead.
                return String.format("%.1f", stats.getWinRate());
            case "kdr":
                return String.format("%.2f", stats.getKdr());
            case "kills":
                return String.valueOf(stats.getKills());
            case "deaths":
                return String.valueOf(stats.getDeaths());
            case "matches":
                return String.valueOf(stats.getTotalMatches());
            case "earnings":
                // Money values go through the Vault hook's currency formatting rather than plain
                // number output.
                return plugin.getVaultHook().format(stats.getEarnings());
            case "wagered":
                return plugin.getVaultHook().format(stats.getWagered());

            // ── State ──────────────────────────────────────────────────────
            case "in_match":
                return plugin.getDuelManager().isInMatch(offlinePlayer.getUniqueId()) ? "true" : "false";
            case "in_queue":
                return plugin.getQueueManager().isInQueue(offlinePlayer.getUniqueId()) ? "true" : "false";
            case "in_game":
                return game != null ? "true" : "false";
            case "queue_position":
                int pos = plugin.getQueueManager().getQueuePosition(offlinePlayer.getUniqueId());
                // A position of zero or less is treated as not queued and shown as "N/A".
                return pos > 0 ? String.valueOf(pos) : "N/A";
            case "current_arena":
                DuelMatch match = plugin.getDuelManager().getPlayerMatch(offlinePlayer.getUniqueId());
                // An active duel takes precedence over a game session when naming the arena.
                if (match != null) return match.getArena().getName();
                if (game != null) return game.getArena().getName();
                return "None";
            case "opponent":
                if (!offlinePlayer.isOnline()) return "None";
                match = plugin.getDuelManager().getPlayerMatch(offlinePlayer.getUniqueId());
                if (match == null) return "None";
                // The opponent's UUID is resolved through the server; a player who never joined
                // may have no name, giving "Unknown".
                OfflinePlayer opp = plugin.getServer().getOfflinePlayer(match.getOpponent(offlinePlayer.getUniqueId()));
                return opp.getName() != null ? opp.getName() : "Unknown";
            case "time_left":
                match = plugin.getDuelManager().getPlayerMatch(offlinePlayer.getUniqueId());
                if (match == null) return "0:00";
                int secs = match.getTimeLeft();
                // Seconds become minutes and zero-padded seconds, e.g. 125 gives "2:05".
                return String.format("%d:%02d", secs / 60, secs % 60);

            // ── Global ─────────────────────────────────────────────────────
            case "active_matches":
                return String.valueOf(plugin.getDuelManager().getActiveMatchCount());
            case "active_games":
                return String.valueOf(plugin.getGameManager().getActiveSessionCount());
            case "arena_count":
                return String.valueOf(plugin.getArenaManager().count());
            case "kit_count":
                return String.valueOf(plugin.getKitManager().count());

            // ── Game Info ─────────────────────────────────────────────────
            case "game_wave":
                return game != null ? String.valueOf(game.getCurrentWave()) : "0";
            case "game_kills":
                return game != null ? String.valueOf(game.getKills(offlinePlayer.getUniqueId())) : "0";
            case "game_points":
                return game != null ? String.valueOf(game.getPoints().getPoints(offlinePlayer.getUniqueId())) : "0";
            case "game_lives":
                return game != null ? String.valueOf(game.getLives(offlinePlayer.getUniqueId())) : "0";
            case "game_mode":
                if (game != null) return game.getMode().getDisplay();
                match = plugin.getDuelManager().getPlayerMatch(offlinePlayer.getUniqueId());
                // With no game session, a running duel is reported as mode "Duel".
                return match != null ? "Duel" : "None";
            case "game_difficulty":
                return game != null ? game.getDifficulty().getDisplay() : "None";
            case "game_state":
                // Session or match state is shown as its enum constant name in lower case.
                if (game != null) return game.getState().name().toLowerCase();
                match = plugin.getDuelManager().getPlayerMatch(offlinePlayer.getUniqueId());
                return match != null ? match.getState().name().toLowerCase() : "none";
            case "game_time":
                if (game != null) {
                    int time = game.getTimeElapsed();
                    return String.format("%d:%02d", time / 60, time % 60);
                }
                return "0:00";
            case "game_players":
                return game != null ? String.valueOf(game.getPlayerCount()) : "0";
            case "game_alive":
                return game != null ? String.valueOf(game.getAlive().size()) : "0";

            default:
                // ── Top placeholders ──────────────────────────────────────
                if (params.startsWith("top_")) {
                    return handleTopPlaceholder(params);
                }

                // ── Queue info ─────────────────────────────────────────────
                if (params.startsWith("queue_")) {
                    // The split limit of 2 keeps underscores in queue names, so "queue_ranked_1v1"
                    // asks for the size of "ranked_1v1".
                    String[] parts = params.split("_", 2);
                    if (parts.length >= 2) {
                        return String.valueOf(plugin.getQueueManager().getQueueSize(parts[1]));
                    }
                }
                // Reaching here returns null, which PlaceholderAPI treats as an unknown
                // placeholder.
                break;
        }

        return null;
    }

    /**
     * Expects top_<type>_<position>_<name|value>; e.g. "top_kills_3_name" splits to [top, kills,
     * 3, name], fetches the top 3 by kills and returns the third player's name.
     */
    private String handleTopPlaceholder(String params) {
        // params formateadas como top_wins_1_name, top_wins_2_value, etc
        String[] parts = params.split("_");
        // Without a position segment there is nothing to look up.
        if (parts.length < 3) return "";
        String type = parts[1];
        int position;
        try {
            position = Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return "";
        }
        List<PlayerStats> topList;
        switch (type) {
            case "wins":  topList = plugin.getStatsManager().getTopByWins(position); break;
            case "streak": topList = plugin.getStatsManager().getTopByStreak(position); break;
            case "earnings": topList = plugin.getStatsManager().getTopByEarnings(position); break;
            case "kills": topList = plugin.getStatsManager().getTopByKills(position); break;
            case "kdr": topList = plugin.getStatsManager().getTopByKdr(position); break;
            // Any unrecognised type, such as "elo", ranks by Elo.
            default: topList = plugin.getStatsManager().getTopByElo(position); break;
        }
        // The list is requested with the position as its size, so a shorter list means fewer
        // ranked players than the position asks for; positions are 1-based.
        if (position <= 0 || position > topList.size()) return "";
        PlayerStats topStats = topList.get(position - 1);
        OfflinePlayer topPlayer = plugin.getServer().getOfflinePlayer(topStats.getUuid());
        // A missing or unrecognised fourth segment falls through to the empty string.
        if (parts.length >= 4 && parts[3].equals("name")) {
            return topPlayer.getName() != null ? topPlayer.getName() : "Unknown";
        } else if (parts.length >= 4 && parts[3].equals("value")) {
            switch (type) {
                case "wins": return String.valueOf(topStats.getWins());
                // The streak leaderboard reports best streak, not the current one.
                case "streak": return String.valueOf(topStats.getBestStreak());
                case "earnings": return plugin.getVaultHook().format(topStats.getEarnings());
                case "kills": return String.valueOf(topStats.getKills());
                case "kdr": return String.format("%.2f", topStats.getKdr());
                default: return String.valueOf(topStats.getElo());
            }
        }
        return "";
    }
}
