package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.util.Msg;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Maker mode, entered and left with /arena maker <id>. While in it, left-clicking a block sets
 * the arena's pos1 and right-clicking one sets pos2; the click does nothing else. Leaving the
 * server leaves the mode.
 */
public class MakerMode implements Listener {

    private final ArenaMaker plugin;
    /**
     * Player to the id of the arena they are making.
     */
    private final Map<UUID, String> making = new HashMap<>();

    public MakerMode(ArenaMaker plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Enters maker mode for this arena, or leaves it when the player is already making it. Making
     * another arena switches to this one.
     */
    public void toggle(Player player, Arena arena) {
        UUID uuid = player.getUniqueId();
        if (arena.getId().equals(making.get(uuid))) {
            making.remove(uuid);
            Msg.success(player, "Left maker mode for " + Msg.accent(arena.getId()));
            return;
        }
        making.put(uuid, arena.getId());
        Msg.success(player, "Maker mode for " + Msg.accent(arena.getId()));
        Msg.send(player, "Left-click a block for " + Msg.accent("pos1") + ", right-click one for "
                + Msg.accent("pos2") + ". " + Msg.accent("/arena maker " + arena.getId()) + " again to leave.");
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        String id = making.get(player.getUniqueId());
        if (id == null) return;
        // A right-click also fires for the off hand; only the main hand counts.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        boolean left = event.getAction() == Action.LEFT_CLICK_BLOCK;
        if (!left && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null) return;
        event.setCancelled(true);

        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null) {
            making.remove(player.getUniqueId());
            Msg.error(player, "Arena " + id + " no longer exists. Left maker mode.");
            return;
        }

        Location corner = block.getLocation();
        String region = left
                ? plugin.getArenaManager().setBounds(arena, corner, arena.getPos2())
                : plugin.getArenaManager().setBounds(arena, arena.getPos1(), corner);
        Msg.success(player, (left ? "Pos1" : "Pos2") + " set to " + Msg.accent(corner.getBlockX() + ", "
                + corner.getBlockY() + ", " + corner.getBlockZ()));
        if (region != null) Msg.success(player, "WorldGuard region " + Msg.accent(region) + " saved.");
        plugin.getVisualizer().show(player, arena);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        making.remove(event.getPlayer().getUniqueId());
    }
}
