/*
 * Keeps at most one snapshot per player UUID in a static map, so a player's inventory, armor,
 * location, game mode, health, food, experience and potion effects can be captured and later put
 * back. save must come before restore. A second save is ignored until restore, clear or clearAll
 * drops the entry. restore consumes the snapshot and reapplies it, clamping values and teleporting
 * last.
 */
package AM.arenaMaker.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class PlayerState {

    /**
     * Entries live from a successful save until restore, clear or clearAll removes them.
     */
    private static final Map<UUID, Snapshot> states = new HashMap<>();

    private record Snapshot(
            ItemStack[] inv,
            ItemStack[] armor,
            Location loc,
            GameMode mode,
            float health,
            int food,
            int level,
            float exp,
            Collection<PotionEffect> effects
    ) {}

    public static boolean save(Player player) {
        UUID uuid = player.getUniqueId();

        // An existing snapshot is never overwritten
        if (states.containsKey(uuid)) {
            return false;
        }

        // The effects are copied into a new list when save runs.
        List<PotionEffect> effects = new ArrayList<>(player.getActivePotionEffects());

        states.put(uuid, new Snapshot(
                player.getInventory().getContents().clone(),
                player.getInventory().getArmorContents().clone(),
                player.getLocation().clone(),
                player.getGameMode(),
                (float) player.getHealth(),
                player.getFoodLevel(),
                player.getLevel(),
                player.getExp(),
                effects
        ));
        return true;
    }

    public static void restore(Player player) {
        // The snapshot is removed before it is applied, so it is used once. A player with no
        // snapshot is left untouched.
        Snapshot snap = states.remove(player.getUniqueId());
        if (snap == null) return;

        // Clears fire, fall distance and motion so nothing from before the restore carries over to
        // the player on return.
        player.setFireTicks(0);
        player.setFallDistance(0f);
        player.setVelocity(player.getVelocity().zero());

        player.getInventory().clear();
        player.getInventory().setContents(snap.inv);
        player.getInventory().setArmorContents(snap.armor);

        // Current effects are stripped first; otherwise they would stay alongside the saved ones.
        for (PotionEffect e : player.getActivePotionEffects()) {
            player.removePotionEffect(e.getType());
        }
        for (PotionEffect e : snap.effects) {
            player.addPotionEffect(e);
        }

        player.setGameMode(snap.mode);

        // Clamp saved values into the ranges the server accepts
        double maxHealth = player.getMaxHealth();
        // For example, a saved health of 0 becomes 1.0, and 30 with a max of 20 becomes 20.
        player.setHealth(Math.min(Math.max(snap.health, 1.0), maxHealth));

        player.setFoodLevel(Math.max(0, Math.min(20, snap.food)));
        player.setLevel(Math.max(0, snap.level));
        // Experience progress stays below 1, so a saved 1.0 becomes 0.999.
        player.setExp(Math.max(0f, Math.min(0.999f, snap.exp)));

        Location loc = snap.loc;
        if (loc != null && loc.getWorld() != null) {
            // The target chunk is loaded before the teleport.
            loc.getWorld().getChunkAt(loc).load();
            player.teleport(loc);
        }

        // Gives 20 ticks of damage immunity after the return.
        player.setNoDamageTicks(20);
    }

    public static void restore(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        // If the player is offline, the snapshot stays in the map.
        if (player != null) restore(player);
    }

    public static boolean has(UUID uuid) {
        return states.containsKey(uuid);
    }

    public static void clear(UUID uuid) {
        states.remove(uuid);
    }

    public static void clearAll() {
        states.clear();
    }
}
