/*
 * Runs the mob waves of one game session. startNextWave picks the configured wave, or builds one
 * from the session mode, and tells the session. After the wave's delay it queues one entry per mob
 * at a random safe arena spot, shuffles the queue and releases one entry every few ticks. Each
 * entry plays an intro, then a short emerge animation, then spawns a mob scaled by wave and
 * session multipliers and tracks its UUID. Mob deaths, the periodic reconcile task and finished
 * emerges all lead into one completion check, and cleanup sets a flag that every task tests before
 * doing anything.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class WaveSpawner {
    /**
     * Ticks between releasing consecutive queued mobs; at 20 ticks a second, 6 ticks is 0.3
     * seconds.
     */
    private static final int SPAWN_INTERVAL_TICKS = 6;
    /**
     * Length in ticks of the emerge animation before the mob appears; frame progress is the frame
     * tick divided by this.
     */
    private static final int EMERGE_TICKS = 18;
    /**
     * No-damage ticks given to each freshly spawned mob.
     */
    private static final int SPAWN_INVULN_TICKS = 20;
    private final ArenaMaker plugin;
    private final GameSession session;
    private final Arena arena;
    /**
     * UUIDs of spawned mobs still counted for the current wave; the wave cannot complete while
     * this is non-empty.
     */
    private final Set<UUID> aliveMobs;
    /**
     * Every task scheduled by this spawner, kept so cleanup can cancel them; entries are only
     * removed by cleanup.
     */
    private final List<BukkitTask> activeTasks;
    private final Random random;
    private int currentWave;
    /**
     * True from startNextWave until the stagger task releases its last entry or stops early, or
     * the wave finds nothing to spawn; while true it blocks both a new wave and wave completion.
     */
    private boolean spawning;
    /**
     * Count of queued mobs whose emerge has not yet finished; completion waits for it to reach
     * zero.
     */
    private int pendingEmerge;
    /**
     * Set only by cleanup and never reset; every task and entry point checks it and does nothing
     * once it is true.
     */
    private boolean cleaned;

    public WaveSpawner(ArenaMaker plugin, GameSession session, Arena arena) {
        this.plugin = plugin;
        this.session = session;
        this.arena = arena;
        this.aliveMobs = new HashSet<>();
        this.activeTasks = new ArrayList<>();
        this.random = new Random();
        this.currentWave = 0;
        this.spawning = false;
        this.pendingEmerge = 0;
        this.cleaned = false;
        // Starts after 40 ticks and repeats every 40 ticks (2 seconds), cancelling itself once
        // cleanup has run.
        BukkitTask reconcile = (new BukkitRunnable() {
            public void run() {
                if (WaveSpawner.this.cleaned) {
                    this.cancel();
                } else {
                    WaveSpawner.this.reconcileAliveMobs();
                }

            }
        }).runTaskTimer(plugin, 40L, 40L);
        this.activeTasks.add(reconcile);
    }

    // Drops tracked mobs that no longer exist and teleports strays back into the arena.
    private void reconcileAliveMobs() {
        // Looks each tracked UUID up on the server, because a tracked mob can disappear without
        // onMobDeath being called.
        if (!this.aliveMobs.isEmpty()) {
            Iterator<UUID> it = this.aliveMobs.iterator();
            boolean removed = false;

            while(it.hasNext()) {
                UUID mobId = it.next();
                Entity entity = this.plugin.getServer().getEntity(mobId);
                // A mob is kept only if the server still returns it alive and valid; otherwise it
                // is dropped so it stops blocking the wave.
                if (entity != null && !entity.isDead() && entity.isValid()) {
                    if (this.arena.getPos1() != null && this.arena.getPos2() != null) {
                        Location loc = entity.getLocation();
                        // A mob in another world than the arena's first corner, or outside the
                        // arena horizontally, is teleported to a fresh safe spawn; this uses 0.0
                        // as the second argument, where queued spawns use 4.0.
                        if (loc.getWorld() != this.arena.getPos1().getWorld() || !this.arena.isInBoundsHorizontal(loc)) {
                            Location safe = this.arena.getSafeMobSpawn(this.random, 0.0);
                            if (safe != null) {
                                entity.teleport(safe);
                            }
                        }
                    }
                } else {
                    it.remove();
                    removed = true;
                }
            }

            // The completion check runs only when at least one stale mob was dropped.
            if (removed) {
                this.checkWaveComplete();
            }
        }
    }

    public void startNextWave() {
        // Ignored while a wave is still spawning or after cleanup; the counter advances before the
        // lookup, so the first call asks for wave 1.
        if (!this.spawning && !this.cleaned) {
            ++this.currentWave;
            this.spawning = true;
            Wave wave = this.session.getWaveConfig(this.currentWave);
            // When no wave is configured for this number, a generated wave is used, chosen by the
            // session mode.
            if (wave == null) {
                switch (this.session.getMode()) {
                    case BOSS_RUSH:
                        wave = Wave.createBossRush(this.currentWave);
                        break;
                    case LAST_STAND:
                        wave = Wave.createLastStand(this.currentWave);
                        break;
                    default:
                        wave = Wave.createDefault(this.currentWave);
                }
            }

            int totalMobs = wave.getTotalMobs();
            // The session gets the configured total, which can exceed what actually spawns,
            // because disabled types and spawns with no safe location are skipped later.
            this.session.onWaveStart(this.currentWave, totalMobs);
            Wave finalWave = wave;
            BukkitTask delayTask = (new BukkitRunnable() {
                public void run() {
                    if (!WaveSpawner.this.cleaned) {
                        WaveSpawner.this.spawnWaveStaggered(finalWave);
                    }

                }
            }).runTaskLater(this.plugin, wave.getDelaySeconds() * 20L);
            this.activeTasks.add(delayTask);
        }
    }

    private void spawnWaveStaggered(Wave wave) {
        if (!this.cleaned) {
            List<MobSpawnEntry> queue = new ArrayList<>();

            // Builds one queue entry per mob, so a type with count 3 adds three entries, each with
            // its own spawn location.
            for(Map.Entry<MobType, Integer> entry : wave.getMobs().entrySet()) {
                MobType type = entry.getKey();
                // Mob types switched off for this arena in its Mob Types menu are not spawned.
                if (this.arena.isMobDisabled(type)) continue;
                int count = entry.getValue();

                for(int i = 0; i < count; ++i) {
                    // A null location silently drops that mob from the wave.
                    Location spawn = this.arena.getSafeMobSpawn(this.random, 4.0);
                    if (spawn != null) {
                        queue.add(new MobSpawnEntry(type, spawn));
                    }
                }
            }

            // With nothing queued, the wave completes here, because no mob death or emerge would
            // ever trigger the completion check.
            if (queue.isEmpty()) {
                this.spawning = false;
                this.session.onWaveComplete(this.currentWave);
            } else {
                // Shuffling mixes the types instead of releasing them grouped. pendingEmerge is
                // set to the full queue size before the first release, so the wave cannot complete
                // between releases.
                Collections.shuffle(queue, this.random);
                this.pendingEmerge = queue.size();
                BukkitTask staggerTask = (new BukkitRunnable() {
                    int index = 0;

                    public void run() {
                        // Runs at once and then every SPAWN_INTERVAL_TICKS; with 10 entries the
                        // last one is released at tick 54.
                        if (!WaveSpawner.this.cleaned && WaveSpawner.this.session.getState() != GameSession.State.ENDING && this.index < queue.size()) {
                            MobSpawnEntry entry = queue.get(this.index++);

                            try {
                                WaveSpawner.this.emergeFromGround(entry.type, entry.location, wave);
                            } catch (Throwable t) {
                                WaveSpawner.this.plugin.getLogger().warning("Spawn stagger error: " + t);
                                WaveSpawner.this.onEmergeFinished();
                            }

                            // spawning clears when the last entry is released, but emerges still
                            // in flight keep pendingEmerge above zero, so completion waits for
                            // them.
                            if (this.index >= queue.size()) {
                                WaveSpawner.this.spawning = false;
                                this.cancel();
                            }

                        } else {
                            // Reached after cleanup or once the session is ENDING; releasing stops
                            // and the spawning flag clears.
                            WaveSpawner.this.spawning = false;
                            this.cancel();
                        }
                    }
                }).runTaskTimer(this.plugin, 0L, SPAWN_INTERVAL_TICKS);
                this.activeTasks.add(staggerTask);
            }
        }
    }

    private void emergeFromGround(MobType type, Location location, Wave wave) {
        if (!this.cleaned) {
            World world = location.getWorld();
            // With no world the entry counts as finished at once, so pendingEmerge still goes
            // down.
            if (world == null) {
                this.onEmergeFinished();
            } else {
                // An intro error is logged, and the emerge animation and spawn still go ahead.
                try {
                    this.playSpawnIntro(type, world, location);
                } catch (Throwable t) {
                    this.plugin.getLogger().warning("Spawn intro error: " + t);
                }

                // Plays one frame every tick, starting immediately.
                BukkitTask emergeTask = (new BukkitRunnable() {
                    int tick = 0;

                    public void run() {
                        if (!WaveSpawner.this.cleaned && WaveSpawner.this.session.getState() != GameSession.State.ENDING) {
                            int current = this.tick++;

                            try {
                                // Frames run for ticks 0 to 17, so progress goes from 0 to 17/18
                                // and never reaches 1 within a frame.
                                double progress = (double)current / EMERGE_TICKS;
                                WaveSpawner.this.playEmergeFrame(type, world, location, progress, current);
                            } catch (Throwable t) {
                                WaveSpawner.this.plugin.getLogger().warning("Emerge frame error: " + t);
                            }

                            // After the last frame the task cancels itself, spawns the mob and
                            // plays the burst, each step guarded so one failure does not skip the
                            // next.
                            if (this.tick >= EMERGE_TICKS) {
                                this.cancel();
                                if (!WaveSpawner.this.cleaned && WaveSpawner.this.session.getState() != GameSession.State.ENDING) {
                                    try {
                                        WaveSpawner.this.spawnMob(type, location, wave);
                                    } catch (Throwable t) {
                                        WaveSpawner.this.plugin.getLogger().warning("spawnMob error: " + t);
                                    }

                                    try {
                                        WaveSpawner.this.playSpawnBurst(type, world, location);
                                    } catch (Throwable ignored) {
                                    }
                                }

                                // Runs after spawnMob, so a mob that did spawn is already in
                                // aliveMobs when the completion check runs. For each entry the
                                // count is released either here or in the abort branch below.
                                WaveSpawner.this.onEmergeFinished();
                            }

                        } else {
                            // Aborted by cleanup or ENDING, the entry still counts as finished.
                            WaveSpawner.this.onEmergeFinished();
                            this.cancel();
                        }
                    }
                }).runTaskTimer(this.plugin, 0L, 1L);
                this.activeTasks.add(emergeTask);
            }
        }
    }

    private void playSpawnIntro(MobType type, World world, Location location) {
        // One-shot sound and particles for the start of an emerge; any type not listed gets the
        // dirt-breaking default.
        switch (type) {
            case CREEPER -> {
                world.playSound(location, Sound.ENTITY_CREEPER_PRIMED, SoundCategory.HOSTILE, 0.6F, 1.4F);
                world.spawnParticle(Particle.CRIT, location, 12, 0.5, 0.2, 0.5, 0.05);
            }
            case WITCH -> {
                world.playSound(location, Sound.ENTITY_WITCH_AMBIENT, SoundCategory.HOSTILE, 0.7F, 1.0F);
                world.spawnParticle(Particle.WITCH, location.clone().add(0.0, 1.0, 0.0), 20, 0.5, 0.5, 0.5, 0.02);
            }
            case BLAZE -> {
                world.playSound(location, Sound.ENTITY_BLAZE_SHOOT, SoundCategory.HOSTILE, 0.7F, 0.6F);
                world.spawnParticle(Particle.FLAME, location, 25, 0.4, 0.3, 0.4, 0.05);
                world.spawnParticle(Particle.LARGE_SMOKE, location, 8, 0.3, 0.3, 0.3, 0.02);
            }
            case ENDERMAN -> {
                world.playSound(location, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.HOSTILE, 0.8F, 0.8F);
                world.spawnParticle(Particle.PORTAL, location.clone().add(0.0, 1.0, 0.0), 40, 0.5, 1.0, 0.5, 0.5);
            }
            case RAVAGER, WARDEN, PIGLIN_BRUTE -> {
                world.strikeLightningEffect(location);
                world.playSound(location, Sound.ENTITY_RAVAGER_ROAR, SoundCategory.HOSTILE, 0.8F, 0.7F);
                world.spawnParticle(Particle.EXPLOSION, location, 1);
                world.spawnParticle(Particle.LARGE_SMOKE, location, 30, 1.0, 0.5, 1.0, 0.05);
            }
            case WITHER_SKELETON -> {
                world.playSound(location, Sound.ENTITY_WITHER_SHOOT, SoundCategory.HOSTILE, 0.5F, 1.4F);
                world.spawnParticle(Particle.SMOKE, location, 25, 0.5, 0.5, 0.5, 0.02);
                world.spawnParticle(Particle.SOUL_FIRE_FLAME, location, 12, 0.3, 0.3, 0.3, 0.02);
            }
            case VINDICATOR -> {
                world.playSound(location, Sound.ENTITY_VINDICATOR_AMBIENT, SoundCategory.HOSTILE, 0.7F, 1.0F);
                world.spawnParticle(Particle.ANGRY_VILLAGER, location.clone().add(0.0, 1.5, 0.0), 5, 0.3, 0.3, 0.3, 0.0);
            }
            case SPIDER -> {
                world.playSound(location, Sound.ENTITY_SPIDER_AMBIENT, SoundCategory.HOSTILE, 0.7F, 1.0F);
                world.spawnParticle(Particle.BLOCK, location, 12, 0.3, 0.2, 0.3, 0.0, Bukkit.createBlockData(Material.COBWEB));
            }
            case SKELETON -> {
                world.playSound(location, Sound.ENTITY_SKELETON_AMBIENT, SoundCategory.HOSTILE, 0.7F, 1.0F);
                world.spawnParticle(Particle.BLOCK, location, 12, 0.3, 0.2, 0.3, 0.0, Bukkit.createBlockData(Material.BONE_BLOCK));
            }
            default -> {
                world.playSound(location, Sound.BLOCK_GRAVEL_BREAK, SoundCategory.HOSTILE, 1.0F, 0.6F);
                world.playSound(location, Sound.BLOCK_SOUL_SAND_BREAK, SoundCategory.HOSTILE, 0.7F, 0.5F);
                world.spawnParticle(Particle.BLOCK, location, 16, 0.3, 0.2, 0.3, 0.0, Bukkit.createBlockData(Material.DIRT));
            }
        }

    }

    private void playEmergeFrame(MobType type, World world, Location location, double progress, int tick) {
        // Particles rise from below the ground up to spawn height as progress goes from 0 to 1.
        double yOffset = -1.5 + progress * 1.5;
        // The extra 1.0 lifts the particle column: at progress 0 it sits 0.5 below the spawn
        // point, and at 17/18 about 0.92 above it.
        Location particleLoc = location.clone().add(0.0, yOffset + 1.0, 0.0);
        switch (type) {
            case CREEPER:
                world.spawnParticle(Particle.CRIT, particleLoc, 3, 0.2, 0.2, 0.2, 0.05);
                world.spawnParticle(Particle.SMOKE, particleLoc, 2, 0.2, 0.2, 0.2, 0.01);
                break;
            case WITCH:
                world.spawnParticle(Particle.WITCH, particleLoc, 3, 0.3, 0.2, 0.3, 0.02);
                break;
            case BLAZE:
                world.spawnParticle(Particle.FLAME, particleLoc, 4, 0.25, 0.2, 0.25, 0.02);
                world.spawnParticle(Particle.SMALL_FLAME, particleLoc, 2, 0.2, 0.2, 0.2, 0.01);
                break;
            case ENDERMAN:
                world.spawnParticle(Particle.PORTAL, particleLoc, 6, 0.4, 0.5, 0.4, 0.3);
                break;
            case RAVAGER:
            case WARDEN:
            case PIGLIN_BRUTE:
                world.spawnParticle(Particle.LARGE_SMOKE, particleLoc, 5, 0.5, 0.3, 0.5, 0.03);
                world.spawnParticle(Particle.BLOCK, particleLoc, 6, 0.4, 0.2, 0.4, 0.0, Bukkit.createBlockData(Material.NETHERRACK));
                // The rumble plays on frames 0, 4, 8, 12 and 16, five times per emerge.
                if (tick % 4 == 0) {
                    world.playSound(location, Sound.BLOCK_NETHERRACK_BREAK, SoundCategory.HOSTILE, 0.6F, 0.7F);
                }
                break;
            case WITHER_SKELETON:
                world.spawnParticle(Particle.SOUL_FIRE_FLAME, particleLoc, 2, 0.2, 0.15, 0.2, 0.02);
                world.spawnParticle(Particle.SMOKE, particleLoc, 3, 0.2, 0.2, 0.2, 0.02);
                break;
            default:
                world.spawnParticle(Particle.BLOCK, particleLoc, 6, 0.3, 0.2, 0.3, 0.0, Bukkit.createBlockData(Material.DIRT));
                world.spawnParticle(Particle.SMOKE, particleLoc, 2, 0.2, 0.3, 0.2, 0.02);
        }

    }

    /**
     * Closing effect played right after the mob spawns; the caller swallows any error it throws.
     */
    private void playSpawnBurst(MobType type, World world, Location location) {
        switch (type) {
            case CREEPER -> {
                world.playSound(location, Sound.ENTITY_CREEPER_HURT, SoundCategory.HOSTILE, 0.6F, 1.4F);
                world.spawnParticle(Particle.EXPLOSION, location.clone().add(0.0, 0.5, 0.0), 1);
            }
            case BLAZE -> {
                world.playSound(location, Sound.ITEM_FIRECHARGE_USE, SoundCategory.HOSTILE, 0.8F, 1.2F);
                world.spawnParticle(Particle.LAVA, location.clone().add(0.0, 0.5, 0.0), 6, 0.3, 0.3, 0.3, 0.0);
            }
            case ENDERMAN -> {
                world.playSound(location, Sound.ENTITY_ENDERMAN_TELEPORT, SoundCategory.HOSTILE, 1.0F, 0.9F);
                world.spawnParticle(Particle.REVERSE_PORTAL, location.clone().add(0.0, 1.0, 0.0), 30, 0.3, 0.5, 0.3, 0.4);
            }
            case RAVAGER, WARDEN, PIGLIN_BRUTE -> {
                world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, SoundCategory.HOSTILE, 0.8F, 0.6F);
                world.spawnParticle(Particle.EXPLOSION_EMITTER, location.clone().add(0.0, 0.5, 0.0), 1);
            }
            case WITHER_SKELETON -> {
                world.playSound(location, Sound.ENTITY_WITHER_AMBIENT, SoundCategory.HOSTILE, 0.5F, 1.5F);
                world.spawnParticle(Particle.SOUL, location.clone().add(0.0, 1.0, 0.0), 10, 0.3, 0.5, 0.3, 0.05);
            }
            default -> {
                world.playSound(location, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, SoundCategory.HOSTILE, 0.5F, 1.5F);
                world.spawnParticle(Particle.EXPLOSION, location.clone().add(0.0, 0.5, 0.0), 1);
            }
        }

    }

    /**
     * Clamps at zero so an extra call cannot make the count negative, then checks for wave
     * completion.
     */
    private synchronized void onEmergeFinished() {
        this.pendingEmerge = Math.max(0, this.pendingEmerge - 1);
        this.checkWaveComplete();
    }

    private void spawnMob(MobType type, Location location, Wave wave) {
        if (!this.cleaned) {
            if (location != null && location.getWorld() != null) {
                Entity entity = location.getWorld().spawnEntity(location, type.getEntityType());
                if (entity instanceof LivingEntity living) {
                    double diffMult = this.session.getHealthMult();
                    // Health multiplies the type's base health by the wave and session
                    // multipliers; base 20 with 1.5 and 1.2 gives 36.
                    double health = type.getBaseHealth() * wave.getHealthMult() * diffMult;
                    AttributeInstance maxHealthAttr = living.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                    if (maxHealthAttr != null) {
                        // Max health is raised before current health is set, because Bukkit
                        // rejects a health value above the maximum.
                        maxHealthAttr.setBaseValue(health);
                        living.setHealth(health);
                    }

                    AttributeInstance attackAttr = living.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                    if (attackAttr != null) {
                        double baseDamage = attackAttr.getBaseValue();
                        // Attack damage scales the entity's own base value by both the wave and
                        // the session damage multipliers.
                        attackAttr.setBaseValue(baseDamage * wave.getDamageMult() * this.session.getDamageMult());
                    }

                    AttributeInstance speedAttr = living.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
                    // Speed is changed only when the type's multiplier differs from 1.0, and it
                    // scales the entity's default speed.
                    if (speedAttr != null && type.getSpeedMult() != 1.0) {
                        double baseSpeed = speedAttr.getBaseValue();
                        speedAttr.setBaseValue(baseSpeed * type.getSpeedMult());
                    }

                    // Records the session id, type name and point value on the entity as metadata
                    // owned by this plugin.
                    living.setMetadata("arena_mob", new FixedMetadataValue(this.plugin, this.session.getId()));
                    living.setMetadata("mob_type", new FixedMetadataValue(this.plugin, type.name()));
                    living.setMetadata("mob_points", new FixedMetadataValue(this.plugin, type.getPoints()));
                    // Keeps the mob from despawning when players are far away.
                    living.setRemoveWhenFarAway(false);
                    living.setNoDamageTicks(SPAWN_INVULN_TICKS);
                    if (living instanceof Mob mob) {
                        // Aims the mob at whichever player the session reports as nearest to the
                        // spawn point.
                        mob.setTarget(this.session.getNearestPlayer(location));
                    }

                    // Only living entities are tracked; anything else that spawns never counts
                    // toward the wave.
                    this.aliveMobs.add(entity.getUniqueId());
                }

            }
        }
    }

    /**
     * Removing an id that is not tracked changes nothing, but the completion check still runs.
     */
    public void onMobDeath(UUID mobId) {
        this.aliveMobs.remove(mobId);
        this.checkWaveComplete();
    }

    private void checkWaveComplete() {
        // All four conditions must hold: no tracked mobs, releasing finished, no emerge pending,
        // and not cleaned up.
        if (this.aliveMobs.isEmpty() && !this.spawning && this.pendingEmerge <= 0 && !this.cleaned) {
            this.session.onWaveComplete(this.currentWave);
        }

    }

    public void cleanup() {
        // Set first, so any task that still runs before it is cancelled sees the flag and stops.
        this.cleaned = true;

        for(BukkitTask task : this.activeTasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }

        this.activeTasks.clear();

        // Iterates a copy of the tracked set; each mob still on the server gets a smoke puff and
        // is removed.
        for(UUID mobId : new HashSet<>(this.aliveMobs)) {
            Entity entity = this.plugin.getServer().getEntity(mobId);
            if (entity != null) {
                entity.getWorld().spawnParticle(Particle.SMOKE, entity.getLocation(), 10, 0.3, 0.5, 0.3, 0.05);
                entity.remove();
            }
        }

        this.aliveMobs.clear();
        // Clears the pending count along with the tracked mobs so no wave state outlives cleanup.
        this.pendingEmerge = 0;
    }

    public int getCurrentWave() {
        return this.currentWave;
    }

    public int getAliveMobCount() {
        return this.aliveMobs.size();
    }

    public boolean isSpawning() {
        return this.spawning;
    }

    /**
     * Returns the tracked set itself rather than a copy, so changes by the caller change what this
     * spawner counts.
     */
    public Set<UUID> getAliveMobs() {
        return this.aliveMobs;
    }

    /**
     * Pairs a mob type with the spawn location chosen for it when the wave was queued.
     */
    private record MobSpawnEntry(MobType type, Location location) {
    }
}
