package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.util.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Points each player holds in one session. Every session owns its own manager, so points never
 * carry over between games.
 */
public class PointsManager {

    private final ArenaMaker plugin;
    private final Map<UUID, Integer> points;

    public PointsManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.points = new HashMap<>();
    }

    /**
     * Adds points and tells the player on the action bar, e.g. "+10 pts (Kill)".
     */
    public void addPoints(Player player, int amount, String reason) {
        addPoints(player.getUniqueId(), amount);
        Msg.actionBar(player, ChatColor.GOLD + "+" + amount + " pts " + ChatColor.GRAY + "(" + reason + ")");
    }

    public void addPoints(UUID uuid, int amount) {
        points.merge(uuid, amount, Integer::sum);
    }

    /**
     * A player with no entry has 0 points.
     */
    public int getPoints(UUID uuid) {
        return points.getOrDefault(uuid, 0);
    }

    /**
     * Returns false, and takes nothing, when the player has fewer points than the amount.
     */
    public boolean removePoints(Player player, int amount) {
        int current = getPoints(player.getUniqueId());
        if (current < amount) return false;
        points.put(player.getUniqueId(), current - amount);
        return true;
    }

    public void resetSession(UUID uuid) {
        points.remove(uuid);
    }
}
