package AM.arenaMaker.listener;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.duel.DuelMatch;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Hands the server's events for duel participants to DuelManager. Players who are not in a duel
 * match are left alone, so game sessions stay with GameListener.
 */
public class DuelListener implements Listener {

    private final ArenaMaker plugin;

    public DuelListener(ArenaMaker plugin) { this.plugin = plugin; }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        if (!plugin.getDuelManager().isInMatch(victim.getUniqueId())) return;

        // Nothing drops: the kit is not the player's, and their own items come back on restore.
        event.getDrops().clear();
        event.setDroppedExp(0);

        plugin.getDuelManager().handleDeath(victim, victim.getKiller());

        // Respawned on the next tick, so the restore after the match finds a living player.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (victim.isDead()) victim.spigot().respawn();
            }
        }.runTask(plugin);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getDuelManager().handleQuit(player);
        plugin.getQueueManager().removeFromQueue(player);
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        DuelMatch match = plugin.getDuelManager().getPlayerMatch(victim.getUniqueId());
        if (match == null) return;

        // No damage at all during the countdown or once the result is settled.
        if (match.getState() != DuelMatch.State.ACTIVE) {
            event.setCancelled(true);
            return;
        }

        // While active, only the opponent may hurt a participant, directly or by projectile.
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            if (damager instanceof Projectile projectile && projectile.getShooter() instanceof Entity shooter) {
                damager = shooter;
            }
            if (!damager.getUniqueId().equals(match.getOpponent(victim.getUniqueId()))) {
                event.setCancelled(true);
            }
        }
    }
}
