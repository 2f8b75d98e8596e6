package AM.arenaMaker.queue;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.duel.DuelRequest;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Per-arena queues in join order. A queue is worked off as soon as it can start something: players
 * go into the arena's waiting session; without one, two players in a duel arena start a duel and
 * players of any other mode get a new session.
 */
public class QueueManager {

    private final ArenaMaker plugin;
    /**
     * Keyed by arena id; each list holds the queued players, first joined first.
     */
    private final Map<String, List<UUID>> queues;

    public QueueManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.queues = new HashMap<>();

        // Players who queued while the arena was busy start once it is free again (a duel ended,
        // a lobby reopened), checked every second.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (String arenaId : new ArrayList<>(queues.keySet())) {
                Arena arena = plugin.getArenaManager().get(arenaId);
                if (arena != null && !queues.get(arenaId).isEmpty()) process(arena);
            }
        }, 20L, 20L);
    }

    public void addToQueue(Player player, Arena arena) {
        UUID uuid = player.getUniqueId();
        if (isInQueue(uuid)) {
            Msg.error(player, "You're already in a queue.");
            return;
        }
        if (plugin.getDuelManager().isInMatch(uuid)) {
            Msg.error(player, "You're already in a match.");
            return;
        }
        if (plugin.getGameManager().isInGame(uuid)) {
            Msg.error(player, "You're already in a game.");
            return;
        }

        List<UUID> queue = queues.computeIfAbsent(arena.getId(), k -> new ArrayList<>());
        queue.add(uuid);
        Msg.success(player, "Joined the queue for " + Msg.accent(arena.getName())
                + " (position " + queue.size() + ")");

        process(arena);
    }

    public void removeFromQueue(Player player) {
        for (List<UUID> queue : queues.values()) {
            queue.remove(player.getUniqueId());
        }
    }

    public boolean isInQueue(UUID uuid) {
        return getQueuePosition(uuid) > 0;
    }

    public int getQueueSize(String arenaId) {
        List<UUID> queue = queues.get(arenaId.toLowerCase());
        return queue != null ? queue.size() : 0;
    }

    /**
     * 1-based place in whichever queue holds the player, or 0 when not queued.
     */
    public int getQueuePosition(UUID uuid) {
        for (List<UUID> queue : queues.values()) {
            int index = queue.indexOf(uuid);
            if (index >= 0) return index + 1;
        }
        return 0;
    }

    /**
     * Starts whatever the arena's queue allows right now.
     */
    private void process(Arena arena) {
        List<UUID> queue = queues.get(arena.getId());
        // Players who went offline or into a match or game elsewhere no longer wait here.
        queue.removeIf(id -> Bukkit.getPlayer(id) == null
                || plugin.getDuelManager().isInMatch(id)
                || plugin.getGameManager().isInGame(id));

        // A waiting session takes the queue whatever the mode; otherwise a duel needs the arena
        // free of games and a new session needs it free of duels.
        GameSession lobby = plugin.getGameManager().getArenaSession(arena.getId());
        boolean waiting = lobby != null && lobby.getState() == GameSession.State.WAITING;
        if (arena.getGameMode() == GameMode.DUEL && !waiting) {
            if (queue.size() < 2 || plugin.getDuelManager().isArenaBusy(arena.getId())
                    || plugin.getGameManager().isArenaBusy(arena.getId())) return;
            UUID first = queue.remove(0);
            UUID second = queue.remove(0);

            // A queued duel uses the arena's kit and time limit (or the configured default), with
            // no wager.
            Kit kit = arena.getKitId() != null ? plugin.getKitManager().get(arena.getKitId()) : null;
            int duration = arena.getTimeLimit() > 0 ? arena.getTimeLimit()
                    : plugin.getConfig().getInt("duel.default-duration", 120);
            Msg.success(Bukkit.getPlayer(first), "Opponent found: " + Msg.accent(Bukkit.getPlayer(second).getName()));
            Msg.success(Bukkit.getPlayer(second), "Opponent found: " + Msg.accent(Bukkit.getPlayer(first).getName()));
            plugin.getDuelManager().startMatch(new DuelRequest(first, second, arena, kit, 0, duration));
            return;
        }

        if (queue.isEmpty() || (!waiting && plugin.getDuelManager().isArenaBusy(arena.getId()))) return;
        GameSession session = plugin.getGameManager().getOrCreateAutoSession(arena);
        // Without auto-cycle there is no standing lobby, so a new session is opened for the queue.
        if (session == null) session = plugin.getGameManager().createSession(arena, arena.getGameMode());
        if (session == null) return;

        // joinSession takes each joined player out of the queue; a refused player keeps waiting.
        for (UUID id : new ArrayList<>(queue)) {
            plugin.getGameManager().joinSession(Bukkit.getPlayer(id), session);
        }
    }
}
