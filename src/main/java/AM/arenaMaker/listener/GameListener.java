package AM.arenaMaker.listener;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.game.Team;
import AM.arenaMaker.game.WaveSpawner;
import AM.arenaMaker.util.Msg;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Hands server events for game-session players and arena mobs to their session. Duel
 * participants are never in a session, so their events are left to DuelListener.
 */
public class GameListener implements Listener {

    private final ArenaMaker plugin;

    public GameListener(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    private GameSession sessionOf(Player player) {
        return plugin.getGameManager().getPlayerSession(player.getUniqueId());
    }

    /**
     * Deaths count only once the game is running; a death in the lobby or while ending only keeps
     * the arena's drop and respawn rules.
     */
    private boolean isRunning(GameSession session) {
        return session.getState() == GameSession.State.ACTIVE || session.getState() == GameSession.State.PAUSED;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        GameSession session = sessionOf(victim);
        if (session == null) return;

        // Keep-inventory keeps everything; otherwise the items drop, but never the session's
        // ready emerald, which the respawn hands back.
        if (session.getArena().isKeepInventory()) {
            event.setKeepInventory(true);
            event.setKeepLevel(true);
            event.getDrops().clear();
            event.setDroppedExp(0);
        } else {
            event.getDrops().removeIf(session::isReadyItem);
        }

        if (!isRunning(session)) return;

        // Counted as DuelManager.handleDeath counts them: a death for the victim, and a kill only
        // for a killer in this same session.
        Player killer = victim.getKiller();
        plugin.getStatsManager().get(victim.getUniqueId()).addDeath();
        if (killer != null && !killer.equals(victim) && session.isPlayer(killer.getUniqueId())) {
            plugin.getStatsManager().get(killer.getUniqueId()).addKill();
            session.onPlayerKill(killer, victim);
        }
        session.onPlayerDeath(victim);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        GameSession session = sessionOf(player);
        if (session == null) return;

        Arena arena = session.getArena();
        Location spawn = arena.getSpawn1() != null ? arena.getSpawn1() : arena.getLobby();
        if (spawn == null) spawn = arena.getCenter();
        if (spawn != null && spawn.getWorld() != null) event.setRespawnLocation(spawn);

        // An eliminated player has left the alive set but stays in the session until cleanup,
        // which restores their saved game mode.
        UUID uuid = player.getUniqueId();
        if (isRunning(session) && !session.getAlive().contains(uuid) && arena.isSpectatorMode()) {
            // The game mode is set a tick later, once the respawn has gone through.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!player.isOnline() || !session.isPlayer(uuid)) return;
                player.setGameMode(GameMode.SPECTATOR);
                Msg.info(player, "You are out. Spectating until the game ends.");
            });
        }
    }

    @EventHandler
    public void onMobDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasMetadata("arena_mob")) return;

        // Arena mobs never drop anything.
        event.getDrops().clear();
        event.setDroppedExp(0);

        GameSession session = plugin.getGameManager().getSession(entity.getMetadata("arena_mob").get(0).asString());
        if (session == null) return;

        // The kill is paid before the spawner hears of the death, so points for the last mob of
        // the final wave are in before the end summary.
        Player killer = entity.getKiller();
        if (killer != null && entity.hasMetadata("mob_points")) {
            session.onMobKill(killer, entity.getMetadata("mob_points").get(0).asInt());
        }
        WaveSpawner spawner = session.getSpawner();
        if (spawner != null) spawner.onMobDeath(entity.getUniqueId());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        GameSession session = sessionOf(event.getPlayer());
        if (session == null || !session.isReadyItem(event.getItem())) return;
        event.setCancelled(true);
        session.toggleReady(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getGameManager().handlePlayerQuit(event.getPlayer());
    }

    @EventHandler
    public void onPvp(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = null;
        if (event.getDamager() instanceof Player p) attacker = p;
        else if (event.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) attacker = p;
        if (attacker == null || attacker.equals(victim)) return;

        GameSession victimSession = sessionOf(victim);
        GameSession attackerSession = sessionOf(attacker);
        if (victimSession == null && attackerSession == null) return;

        // Session players fight only each other, only while the game runs, only where the mode
        // has PvP or the arena forces it, and never within a team.
        boolean allowed = victimSession == attackerSession && isRunning(victimSession)
                && (victimSession.getMode().isPvpEnabled() || victimSession.getArena().isPvpOverride());
        if (allowed) {
            Team team = victimSession.getTeam(victim.getUniqueId());
            if (team != Team.NONE && team == victimSession.getTeam(attacker.getUniqueId())) allowed = false;
        }
        if (!allowed) event.setCancelled(true);
    }

    @EventHandler
    public void onFall(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;
        GameSession session = sessionOf(player);
        if (session != null && !session.getArena().isFallDamage()) event.setCancelled(true);
    }

    @EventHandler
    public void onHunger(FoodLevelChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        GameSession session = sessionOf(player);
        // Only a drop is refused, so eating still works with hunger off.
        if (session != null && !session.getArena().isHunger() && event.getFoodLevel() < player.getFoodLevel()) {
            event.setCancelled(true);
        }
    }
}
