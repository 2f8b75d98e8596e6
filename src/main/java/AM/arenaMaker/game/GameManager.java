package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Orchestrates every GameSession in the plugin.
 *
 * A GameSession owns a set of players, a GameMode and a state machine
 * (starting in WAITING and finishing in ENDING).
 *
 * Auto-lobby behavior: for every enabled arena with auto-start on, the manager
 * keeps a persistent lobby session alive. When enough players have joined, the
 * session is auto-started. When a session ends, a fresh lobby is created after
 * a configurable cooldown (at least 5 seconds).
 */
public class GameManager {

    /**
     * Every map below is keyed by String ids; sessionId values in playerSessions and arenaSessions
     * are expected to exist in sessions until endSession removes them.
     */
    private final ArenaMaker plugin;
    private final Map<String, GameSession> sessions;        // sessionId -> session
    private final Map<UUID, String> playerSessions;          // player -> sessionId
    /**
     * At most one session per arena: an arena counts as busy from createSession until endSession,
     * whatever the session's state.
     */
    private final Map<String, String> arenaSessions;         // arenaId -> sessionId
    /**
     * Only ever incremented and never reset, so session ids are unique for the life of this
     * manager.
     */
    private int sessionCounter;

    public GameManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.sessions = new HashMap<>();
        this.playerSessions = new HashMap<>();
        this.arenaSessions = new HashMap<>();
        this.sessionCounter = 0;

        // Bootstrap auto-lobbies after a short delay
        Bukkit.getScheduler().runTaskLater(plugin, this::bootstrapAutoLobbies, 20L);
    }

    /**
     * Runs once, 20 ticks (one second at the normal tick rate) after construction, and opens one
     * lobby per enabled auto-start arena.
     */
    private void bootstrapAutoLobbies() {
        for (Arena arena : plugin.getArenaManager().getAll()) {
            if (!arena.isEnabled()) continue;
            if (!arena.isAutoStart()) continue;
            // Arenas that already hold a session are skipped; createSession would return null for
            // them anyway.
            if (isArenaBusy(arena.getId())) continue;
            createSession(arena, arena.getGameMode());
        }
    }

    /** Create a new session for an arena. Returns the new session, or null if the arena is busy. */
    public GameSession createSession(Arena arena, GameMode mode) {
        if (isArenaBusy(arena.getId())) return null;
        // Pre-increment, so the first id is "game_1".
        String sessionId = "game_" + (++sessionCounter);
        GameSession session = new GameSession(plugin, sessionId, arena, mode);
        sessions.put(sessionId, session);
        arenaSessions.put(arena.getId(), sessionId);
        return session;
    }

    public GameSession getSession(String id) {
        return sessions.get(id);
    }

    public GameSession getPlayerSession(UUID uuid) {
        String sessionId = playerSessions.get(uuid);
        if (sessionId == null) return null;
        return sessions.get(sessionId);
    }

    public GameSession getArenaSession(String arenaId) {
        String sessionId = arenaSessions.get(arenaId);
        return sessionId != null ? sessions.get(sessionId) : null;
    }

    public boolean isInGame(UUID uuid) {
        return playerSessions.containsKey(uuid);
    }

    public boolean isArenaBusy(String arenaId) {
        return arenaSessions.containsKey(arenaId);
    }

    /**
     * Join an existing session.
     * Returns true if the player joined successfully.
     */
    public boolean joinSession(Player player, GameSession session) {
        // A player can be in only one session and never in a session and a duel match at once.
        if (isInGame(player.getUniqueId())) return false;
        if (plugin.getDuelManager().isInMatch(player.getUniqueId())) return false;

        if (session.join(player)) {
            // The player mapping is written only after the session accepts the join, so a rejected
            // join leaves no trace here.
            playerSessions.put(player.getUniqueId(), session.getId());
            if (plugin.getQueueManager().isInQueue(player.getUniqueId())) {
                plugin.getQueueManager().removeFromQueue(player);
            }
            // If auto-start and we hit min players, start the match
            if (session.getArena().isAutoStart()
                    && session.getState() == GameSession.State.WAITING
                    && session.getPlayerCount() >= session.getArena().getMinPlayers()) {
                // Fires only from WAITING, so joins after the start do not retrigger it. For
                // example, FFA has a minimum of 2, so the second join starts the match.
                session.autoStart();
            }
            return true;
        }
        return false;
    }

    /**
     * Get the arena's persistent lobby session, creating one if needed.
     */
    public GameSession getOrCreateAutoSession(Arena arena) {
        GameSession existing = getArenaSession(arena.getId());
        // A session past WAITING is not reused. createSession then returns null because the arena
        // is still busy, so this returns null while a match is running.
        if (existing != null && existing.getState() == GameSession.State.WAITING) {
            return existing;
        }
        if (!arena.isAutoStart()) return null;
        return createSession(arena, arena.getGameMode());
    }

    public void leaveSession(Player player) {
        // The mapping is removed first, so the player is free to join elsewhere even if the
        // session is already gone.
        String sessionId = playerSessions.remove(player.getUniqueId());
        if (sessionId == null) return;
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.leave(player);
        }
    }

    /** Tear down a session entirely. */
    public void endSession(String sessionId) {
        // Removing from sessions first makes a repeated call a no-op.
        GameSession session = sessions.remove(sessionId);
        if (session == null) return;

        Arena arena = session.getArena();
        arenaSessions.remove(arena.getId());

        // Clear player mappings
        Set<UUID> toRemove = new HashSet<>();
        // Ids are collected first and removed after the loop, because removing while iterating the
        // entry set would throw ConcurrentModificationException. session.leave is not called for
        // these players.
        for (Map.Entry<UUID, String> entry : playerSessions.entrySet()) {
            if (entry.getValue().equals(sessionId)) toRemove.add(entry.getKey());
        }
        for (UUID uuid : toRemove) playerSessions.remove(uuid);

        // Open a fresh lobby after the cooldown if arena has auto-start (not while the plugin is
        // disabling, when no task can be scheduled)
        if (arena.isAutoStart() && arena.isEnabled() && plugin.isEnabled()) {
            // The configured value is clamped to at least 5 seconds, then converted to ticks: 2
            // becomes 5 s (100 ticks) and 30 stays 30 s (600 ticks).
            int cooldown = Math.max(5, plugin.getConfig().getInt("game.cooldown-between-games", 5));
            new BukkitRunnable() {
                @Override public void run() {
                    // Re-checked when the task runs, since the arena may have been disabled or
                    // given another session during the cooldown.
                    if (!isArenaBusy(arena.getId()) && arena.isAutoStart() && arena.isEnabled()) {
                        createSession(arena, arena.getGameMode());
                    }
                }
            }.runTaskLater(plugin, cooldown * 20L);
        }
    }

    /**
     * This is a live view of the map, so it changes as sessions are created and ended.
     */
    public Collection<GameSession> getActiveSessions() { return sessions.values(); }
    public int getActiveSessionCount() { return sessions.size(); }

    /** Cleanup hook for a quitting player. */
    public void handlePlayerQuit(Player player) {
        leaveSession(player);
    }
}
