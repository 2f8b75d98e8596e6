package AM.arenaMaker.duel;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;

import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * A pending challenge from sender to target, holding everything the match will be started with.
 */
public class DuelRequest {

    private final UUID sender;
    private final UUID target;
    private final Arena arena;
    private final Kit kit;
    private final double wager;
    /**
     * In seconds, handed to DuelMatch unchanged.
     */
    private final int duration;
    private boolean expired;

    public DuelRequest(UUID sender, UUID target, Arena arena, Kit kit, double wager, int duration) {
        this.sender = sender;
        this.target = target;
        this.arena = arena;
        this.kit = kit;
        this.wager = wager;
        this.duration = duration;

        // Server time runs in ticks, so the request expires through a task after duel.request-timeout
        // seconds rather than by comparing clock readings.
        ArenaMaker plugin = ArenaMaker.getInstance();
        long timeout = plugin.getConfig().getLong("duel.request-timeout", 60);
        Bukkit.getScheduler().runTaskLater(plugin, () -> expired = true, timeout * 20L);
    }

    public UUID getSender() { return sender; }
    public UUID getTarget() { return target; }
    public Arena getArena() { return arena; }
    public Kit getKit() { return kit; }
    public double getWager() { return wager; }
    public int getDuration() { return duration; }

    public boolean isExpired() { return expired; }
}
