/*
 * Coordinates duels from request to teardown: a request is stored under its target, accepting it
 * builds a DuelMatch, and the match is registered in three structures (by id, by each player, by
 * arena) before it is started. Every way a match ends leads back to endMatch, which clears those
 * three entries together, so isInMatch and isArenaBusy stay consistent with activeMatches. Deaths
 * and quits are routed here and forwarded to the match's own end methods.
 */
package AM.arenaMaker.duel;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.PlayerState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Manages all active duels and requests.
 */
public class DuelManager {

    private final ArenaMaker plugin;
    /**
     * Keyed by the target's UUID, so a player holds at most one incoming request and a newer one
     * replaces the older.
     */
    private final Map<UUID, DuelRequest> pendingRequests;
    private final Map<String, DuelMatch> activeMatches;
    /**
     * Both participants map to the same match id; membership here is what isInMatch checks.
     */
    private final Map<UUID, String> playerMatches;
    private final Set<String> busyArenas;
    /**
     * Only ever increases, so ids run match_1, match_2, and so on.
     */
    private int matchCounter;

    public DuelManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.activeMatches = new HashMap<>();
        this.playerMatches = new HashMap<>();
        this.busyArenas = new HashSet<>();
        this.matchCounter = 0;
    }

    // === Requests ===

    /**
     * Sends a duel request.
     *
     * @return true if sent successfully
     */
    public boolean sendRequest(Player sender, Player target, Arena arena, Kit kit, double wager, int duration) {
        // The arena is not reserved at this point, so startMatch checks the same conditions again
        // when the request is accepted.
        if (isInMatch(sender.getUniqueId()) || isInMatch(target.getUniqueId())) return false;
        if (isArenaBusy(arena.getId())) return false;

        cleanExpiredRequests();

        DuelRequest request = new DuelRequest(
            sender.getUniqueId(),
            target.getUniqueId(),
            arena,
            kit,
            wager,
            duration
        );

        // Overwrites any earlier request to the same target, whoever sent it.
        pendingRequests.put(target.getUniqueId(), request);
        return true;
    }

    public DuelRequest getRequest(Player player) {
        // Expired requests are purged first, so an expired one comes back as null.
        cleanExpiredRequests();
        return pendingRequests.get(player.getUniqueId());
    }

    public DuelRequest getRequestFrom(Player sender, Player target) {
        // Returns the target's stored request only when the given player sent it; otherwise null.
        DuelRequest request = pendingRequests.get(target.getUniqueId());
        if (request != null && request.getSender().equals(sender.getUniqueId())) {
            return request;
        }
        return null;
    }

    public boolean acceptRequest(Player player) {
        // Removing before checking means a request can be accepted at most once, and an expired
        // one is discarded with a false result.
        DuelRequest request = pendingRequests.remove(player.getUniqueId());
        if (request == null || request.isExpired()) return false;

        return startMatch(request);
    }

    public boolean denyRequest(Player player) {
        return pendingRequests.remove(player.getUniqueId()) != null;
    }

    // === Matches ===

    /**
     * Starts a duel match.
     */
    public boolean startMatch(DuelRequest request) {
        // A player already in a match would have that match's entry overwritten.
        if (isArenaBusy(request.getArena().getId()) || isInMatch(request.getSender())
                || isInMatch(request.getTarget())) return false;

        // Pre-increment makes the first id match_1.
        String matchId = "match_" + (++matchCounter);

        DuelMatch match = new DuelMatch(
            matchId,
            request.getArena(),
            request.getSender(),
            request.getTarget(),
            request.getKit(),
            request.getWager(),
            request.getDuration()
        );

        // Registration happens before start because start can cancel the match, and that path
        // calls endMatch, which needs these entries present to remove them.
        activeMatches.put(matchId, match);
        playerMatches.put(request.getSender(), matchId);
        playerMatches.put(request.getTarget(), matchId);
        busyArenas.add(request.getArena().getId());

        // Returns true even if start then cancels the match because a player is offline or a spawn
        // is missing.
        match.start(plugin);
        return true;
    }

    public DuelMatch getMatch(String id) {
        return activeMatches.get(id);
    }

    public DuelMatch getPlayerMatch(UUID uuid) {
        String matchId = playerMatches.get(uuid);
        if (matchId == null) return null;
        return activeMatches.get(matchId);
    }

    public boolean isInMatch(UUID uuid) {
        return playerMatches.containsKey(uuid);
    }

    public boolean isArenaBusy(String arenaId) {
        return busyArenas.contains(arenaId);
    }

    /**
     * Ends a match.
     */
    public void endMatch(String matchId) {
        // A second call for the same id finds nothing and returns, so the several end paths can
        // all call this safely.
        DuelMatch match = activeMatches.remove(matchId);
        if (match == null) return;

        playerMatches.remove(match.getPlayer1());
        playerMatches.remove(match.getPlayer2());
        busyArenas.remove(match.getArena().getId());
    }

    /**
     * Handles player death during a match.
     */
    public void handleDeath(Player player, Player killer) {
        DuelMatch match = getPlayerMatch(player.getUniqueId());
        if (match == null) return;
        // Deaths during the countdown or after the match has begun ending are ignored and count
        // toward no stats.
        if (match.getState() != DuelMatch.State.ACTIVE) return;

        // Update deaths
        plugin.getStatsManager().get(player.getUniqueId()).addDeath();

        // Update kills
        if (killer != null && match.isParticipant(killer.getUniqueId())) {
            // A kill is credited only when the killer is one of the two duelists.
            plugin.getStatsManager().get(killer.getUniqueId()).addKill();
        }

        // Determine winner
        UUID winnerId = match.getOpponent(player.getUniqueId());
        // The dead player's opponent wins; endWithWinner also records the win, the loss and any
        // wager.
        match.endWithWinner(plugin, winnerId);
    }

    /**
     * Handles player quit.
     */
    public void handleQuit(Player player) {
        // Remove pending requests
        pendingRequests.remove(player.getUniqueId());

        // Remove requests sent by this player
        pendingRequests.values().removeIf(r -> r.getSender().equals(player.getUniqueId()));

        // Both the requests addressed to and sent by the quitting player are dropped above before
        // the match is handled.
        DuelMatch match = getPlayerMatch(player.getUniqueId());
        if (match != null) {
            // Restore state immediately
            if (PlayerState.has(player.getUniqueId())) {
                // Restored here at once rather than after the end delay that endWithWinner
                // schedules.
                PlayerState.restore(player);
            }

            // A quit during play is a forfeit to the opponent; in any other state the match is
            // cancelled with no winner, which also runs cleanup at once even if an end delay is
            // pending.
            if (match.getState() == DuelMatch.State.ACTIVE) {
                UUID winnerId = match.getOpponent(player.getUniqueId());
                match.endWithWinner(plugin, winnerId);
            } else {
                match.cancel(plugin);
            }
        }
    }

    // === Queries ===

    public Collection<DuelMatch> getActiveMatches() {
        // The returned collection is a live view of the map's values, so it changes as matches
        // end.
        return activeMatches.values();
    }

    public int getActiveMatchCount() {
        return activeMatches.size();
    }

    /**
     * Finds an available arena for a match.
     */
    public Arena findAvailableArena() {
        // Returns the first enabled arena that no duel or game holds, in getAll order, or null if
        // there is none.
        for (Arena arena : plugin.getArenaManager().getAll()) {
            if (arena.isEnabled() && !isArenaBusy(arena.getId())
                    && !plugin.getGameManager().isArenaBusy(arena.getId())) {
                return arena;
            }
        }
        return null;
    }

    private void cleanExpiredRequests() {
        // removeIf on the values view removes the whole map entries.
        pendingRequests.values().removeIf(DuelRequest::isExpired);
    }

    /**
     * Clears all active matches and pending requests.
     * Each match is cancelled in a try/catch so one bad match can't abort cleanup.
     */
    public void endAll() {
        // Iterates over a copy because cancel reaches endMatch, which removes from activeMatches
        // during the loop.
        for (DuelMatch match : new ArrayList<>(activeMatches.values())) {
            try { match.cancel(plugin); } catch (Throwable ignored) {}
        }
        // Clearing afterwards covers any match whose cancel threw before it reached endMatch.
        activeMatches.clear();
        playerMatches.clear();
        busyArenas.clear();
        pendingRequests.clear();
    }
}
