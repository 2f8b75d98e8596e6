/*
 * Runs one arena match from lobby to cleanup: players join with their state saved, ready up or
 * wait out a countdown, then play while repeating scheduler tasks drive the match. The state field
 * decides which phase runs, and every repeating task cancels itself once the state leaves the
 * phases it serves. The players, alive, dead and ready sets are the shared roster that ready
 * checks, elimination, bars and broadcasts all read. Wave modes alternate between PAUSED prep,
 * ended by an emerald ready-up, an admin or a timer, and ACTIVE waves run by a WaveSpawner that
 * reports back through onWaveStart and onWaveComplete. end() cancels all tasks, hands out results
 * and stats, then runs cleanup, which restores every player and removes the session from the game
 * manager.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.data.PlayerStats;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.reward.Reward;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.util.Msg;
import AM.arenaMaker.util.PlayerState;
import AM.arenaMaker.util.Safe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class GameSession {

    /**
     * One second in server ticks, used as the period of every per-second task below.
     */
    private static final long TICKS_PER_SEC          = 20L;
    /**
     * Length of the countdown started by start(), and the shortest countdown autoStart allows; in
     * autoStart, seconds at or below it are shown every second.
     */
    private static final int  COUNTDOWN_SECS         = 5;
    /**
     * Fallback for game.starting-points, added to each player's points when the match begins.
     */
    private static final int  START_POINTS            = 500;
    /**
     * Prep seconds that must pass before the emerald can ready a player; earlier clicks only show
     * how long is left.
     */
    private static final int  PREP_MIN_SECS           = 5;
    /**
     * Prep length after each cleared wave.
     */
    private static final int  PREP_MAX_SECS           = 60;
    /**
     * Prep length before the first wave, and also the full-bar value of the prep bar, so a 60 s
     * prep shows a full bar until 30 s remain.
     */
    private static final int  INITIAL_PREP_SECS       = 30;
    private static final int  END_DELAY_TICKS         = 100;
    /**
     * Ticks (2 s) from a death to the forced respawn; the teleport back follows 5 ticks after
     * that.
     */
    private static final int  RESPAWN_DELAY_TICKS     = 40;
    /**
     * Border checks run every 5 ticks, four times a second.
     */
    private static final int  BORDER_CHECK_TICKS      = 5;
    /**
     * Hotbar slot that holds the ready emerald; giving it overwrites whatever sits there.
     */
    private static final int  READY_SLOT              = 8;

    /**
     * WAITING is the lobby, COUNTDOWN the start timer, ACTIVE a running fight or wave, PAUSED the
     * prep between waves, and ENDING is set by end() and never left.
     */
    public enum State { WAITING, COUNTDOWN, ACTIVE, PAUSED, ENDING }

    private final String id;
    private final Arena arena;
    private final GameMode mode;

    /**
     * Join order is kept, so start spawn indices, broadcasts and team winner picking follow it.
     */
    private final Set<UUID> players;
    /**
     * Players still in play. Elimination removes them, but a player waiting to respawn stays here
     * and is also in dead.
     */
    private final Set<UUID> alive;
    /**
     * Players between death and respawn; isAlive, ready checks, border checks and targeting skip
     * them.
     */
    private final Set<UUID> dead;
    /**
     * Shared by lobby and wave ready-up; cleared when the game begins, when each prep starts and
     * when each wave starts.
     */
    private final Set<UUID> ready;
    private final Map<UUID, Integer> kills;
    /**
     * Lives left per player, filled from the difficulty at game start; absent means 0.
     */
    private final Map<UUID, Integer> playerLives;
    /**
     * Optional per-wave settings by wave number; a missing entry makes the wave bar and completion
     * bonus use fallbacks.
     */
    private final Map<Integer, Wave> waves;

    private final PointsManager points;
    /**
     * Time in milliseconds of each player's last border warning, used to space warnings at least
     * 1.5 s apart.
     */
    private final Map<UUID, Long> lastBorderWarn;
    /**
     * Spawn slot per player, kept after the game starts so a respawn returns them to the same
     * slot.
     */
    private final Map<UUID, Integer> joinIndex;

    private State state;
    /**
     * True only during prep. startNextWaveNow clears it first, so it runs once per prep however
     * many paths call it.
     */
    private boolean awaitingReady;
    /**
     * Set by the first cleanup call so later calls do nothing.
     */
    private boolean cleaned;

    /**
     * Both the outer and inner task of every scheduled respawn, kept so cancelAll can stop pending
     * respawns.
     */
    private final List<BukkitTask> respawnTasks = new ArrayList<>();

    private WaveSpawner spawner;
    private Shop shop;
    private BukkitTask gameTask;
    private BukkitTask countdownTask;
    private BukkitTask borderTask;
    private BukkitTask prepTask;

    /**
     * waveBar goes to every player, prepBar only to alive players during prep, and modeBar only to
     * modes other than the wave-only ones.
     */
    private BossBar waveBar;
    private BossBar prepBar;
    private BossBar modeBar;

    /**
     * Seconds since the game began, counted by the game task including prep time.
     */
    private int timeElapsed;
    private int currentWave;
    /**
     * prepRemaining counts down from the prep length and prepElapsed counts up from zero; both
     * reset at each prep start.
     */
    private int prepRemaining;
    private int prepElapsed;

    private Difficulty difficulty;

    /**
     * winnerTeam, when set, decides each player's result in end(); winner is used only when no
     * team won.
     */
    private UUID winner;
    private Team winnerTeam;
    private ModeController modeController;

    /**
     * Key under which the emerald stores this session's id, so only this session's emeralds count
     * as its ready items.
     */
    private final NamespacedKey readyItemKey;

    private final ArenaMaker plugin;

    /**
     * Sets up an empty WAITING session. The shop is the arena's own when its id is set and found,
     * else the manager's default; the difficulty comes from game.default-difficulty, and a null
     * from Difficulty.fromName falls back to NORMAL.
     */
    public GameSession(ArenaMaker plugin, String id, Arena arena, GameMode mode) {
        this.plugin = plugin;
        this.id = id;
        this.arena = arena;
        this.mode = mode;
        this.players = new LinkedHashSet<>();
        this.alive = new HashSet<>();
        this.dead = new HashSet<>();
        this.ready = new HashSet<>();
        this.kills = new HashMap<>();
        this.playerLives = new HashMap<>();
        this.waves = new HashMap<>();
        this.points = new PointsManager(plugin);
        this.lastBorderWarn = new HashMap<>();
        this.joinIndex = new HashMap<>();
        this.state = State.WAITING;
        this.awaitingReady = false;
        Shop arenaShop = arena.getShopId() != null ? plugin.getShopManager().get(arena.getShopId()) : null;
        this.shop = arenaShop != null ? arenaShop : plugin.getShopManager().getDefault();
        Difficulty configured = Difficulty.fromName(plugin.getConfig().getString("game.default-difficulty", "NORMAL"));
        this.difficulty = configured != null ? configured : Difficulty.NORMAL;
        this.readyItemKey = new NamespacedKey(plugin, "session_ready_item");
    }

    public String getId() { return id; }
    public Arena getArena() { return arena; }
    public GameMode getMode() { return mode; }
    public State getState() { return state; }
    public Set<UUID> getPlayers() { return players; }
    public Set<UUID> getAlive() { return alive; }
    public int getPlayerCount() { return players.size(); }
    public boolean isPlayer(UUID uuid) { return players.contains(uuid); }
    /**
     * A player waiting to respawn is in alive and dead at once, and counts as not alive here.
     */
    public boolean isAlive(UUID uuid) { return alive.contains(uuid) && !dead.contains(uuid); }
    public boolean isReady(UUID uuid) { return ready.contains(uuid); }
    public PointsManager getPoints() { return points; }
    public Shop getShop() { return shop; }
    public void setShop(Shop shop) { this.shop = shop; }
    public int getCurrentWave() { return currentWave; }
    public int getTimeElapsed() { return timeElapsed; }
    public Difficulty getDifficulty() { return difficulty; }
    public WaveSpawner getSpawner() { return spawner; }
    public int getWavePauseRemaining() { return prepRemaining; }
    /**
     * Checks the state only; use isAwaitingReady to know whether ready-up is open.
     */
    public boolean isWavePaused() { return state == State.PAUSED; }
    public boolean isAwaitingReady() { return awaitingReady; }
    public ModeController getModeController() { return modeController; }

    /**
     * Before the game begins there is no controller, so every player is Team.NONE.
     */
    public Team getTeam(UUID uuid) {
        return modeController != null ? modeController.getTeam(uuid) : Team.NONE;
    }

    /**
     * Multipliers are read from the current difficulty on each call, so setDifficulty changes all
     * later scoring and pricing.
     */
    public double getHealthMult() { return difficulty.getHealthMult(); }
    public double getDamageMult() { return difficulty.getDamageMult(); }
    public double getPointsMult() { return difficulty.getPointsMult(); }
    public double getPriceMult() { return difficulty.getPriceMult(); }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public int getLives(UUID uuid) { return playerLives.getOrDefault(uuid, 0); }

    /**
     * Spends one life and returns true, or returns false without change at 0 or below. Example: 2
     * lives gives true and leaves 1; 0 lives gives false.
     */
    public boolean useLife(UUID uuid) {
        int current = playerLives.getOrDefault(uuid, 0);
        if (current <= 0) return false;
        playerLives.put(uuid, current - 1);
        return true;
    }

    /**
     * Only changes the set; unlike toggleReady it neither starts the countdown nor a wave.
     */
    public void setReady(UUID uuid, boolean isReady) {
        if (isReady) ready.add(uuid);
        else ready.remove(uuid);
    }

    /**
     * Lobby clicks go to the lobby ready-up and prep clicks to the wave ready-up; COUNTDOWN, a
     * running wave and ENDING only get an error.
     */
    public void toggleReady(Player player) {
        UUID uuid = player.getUniqueId();

        if (state == State.WAITING) {
            toggleLobbyReady(player, uuid);
            return;
        }

        if (awaitingReady) {
            toggleWaveReady(player, uuid);
            return;
        }

        Msg.error(player, "Nothing to ready up for right now.");
    }

    /**
     * Counts are shown against the whole roster, and each toggle checks whether everyone is now
     * ready and the game can start.
     */
    private void toggleLobbyReady(Player player, UUID uuid) {
        if (ready.contains(uuid)) {
            ready.remove(uuid);
            broadcast(Msg.accent(player.getName()) + " is not ready");
        } else {
            ready.add(uuid);
            broadcast(Msg.accent(player.getName()) + " is ready! (" + ready.size() + "/" + players.size() + ")");
            playSound(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
        }
        checkAutoStart();
    }

    /**
     * Clicks in the first 5 prep seconds are refused. Example: at prepElapsed 2 the player reads
     * "Skip available in 3s" and stays unready.
     */
    private void toggleWaveReady(Player player, UUID uuid) {
        if (prepElapsed < PREP_MIN_SECS) {
            int wait = PREP_MIN_SECS - prepElapsed;
            Msg.actionBar(player, ChatColor.YELLOW + "Use the shop! Skip available in " + wait + "s");
            playSound(player, Sound.BLOCK_NOTE_BLOCK_BASS, 0.6f, 0.8f);
            return;
        }

        if (ready.contains(uuid)) {
            ready.remove(uuid);
            // Counts here are shown against the alive set, players waiting to respawn included.
            broadcast(Msg.accent(player.getName()) + " is no longer ready (" + ready.size() + "/" + alive.size() + ")");
            playSound(player, Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.9f);
        } else {
            ready.add(uuid);
            broadcast(Msg.accent(player.getName()) + " is ready! (" + ready.size() + "/" + alive.size() + ")");
            playSound(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.6f);
        }

        // The last ready click starts the wave at once instead of waiting for the prep timer.
        if (allWaveReady()) {
            broadcast(ChatColor.GREEN + "All players ready! Wave starting...");
            startNextWaveNow();
        }
    }

    /**
     * Players waiting to respawn are skipped so they cannot hold up the wave; an empty alive set
     * gives false so no wave starts with nobody left.
     */
    private boolean allWaveReady() {
        if (alive.isEmpty()) return false;
        for (UUID uuid : alive) {
            if (!dead.contains(uuid) && !ready.contains(uuid)) return false;
        }
        return true;
    }

    public int getReadyCount() { return ready.size(); }

    public boolean allReady() {
        // Ready players must cover the whole roster and the roster must meet the arena's minimum.
        // One ready player of one therefore starts only if the minimum is 1.
        return ready.size() >= players.size() && players.size() >= arena.getMinPlayers();
    }

    /**
     * start() checks the state and the minimum again and begins the 5 s countdown.
     */
    private void checkAutoStart() {
        if (state == State.WAITING && allReady()) {
            broadcast("All players ready!");
            start();
        }
    }

    public int getKills(UUID uuid) { return kills.getOrDefault(uuid, 0); }

    /**
     * Returns null for a wave without settings.
     */
    public Wave getWaveConfig(int wave) { return waves.get(wave); }

    public void setWaveConfig(int wave, Wave config) { waves.put(wave, config); }

    /**
     * Refuses when the lobby is closed or full, when the player is already here, or when
     * PlayerState holds a saved state for them from another arena; returns true only after a full
     * join.
     */
    public boolean join(Player player) {
        if (state != State.WAITING) return false;
        if (players.size() >= arena.getMaxPlayers()) return false;
        if (players.contains(player.getUniqueId())) return false;

        if (PlayerState.has(player.getUniqueId())) {
            Msg.error(player, "You are already in another arena. Leave it first.");
            return false;
        }

        // The state is saved before the inventory is cleared below, so leave and cleanup can give
        // back what the player had.
        if (!PlayerState.save(player)) {
            Msg.error(player, "Could not save your state. Try again.");
            return false;
        }

        // Joining players start in alive and with 0 kills so the scoreboard and summary have
        // entries.
        players.add(player.getUniqueId());
        alive.add(player.getUniqueId());
        kills.put(player.getUniqueId(), 0);
        // The lowest index no remaining player holds. It chooses this player's spawn slot when
        // they respawn.
        int index = 0;
        while (joinIndex.containsValue(index)) index++;
        // Example: slots 0, 1 and 2 are held, the player on 1 leaves, and the next joiner gets 1.
        joinIndex.put(player.getUniqueId(), index);

        // Lobby first, then the first team spawn, then the arena spawn for this player's position
        // in the roster; nothing is teleported to a location without a world.
        Location target = arena.getLobby();
        if (target == null) target = arena.getSpawn1();
        if (target == null) target = arena.getPlayerSpawn(players.size() - 1);
        if (target != null && target.getWorld() != null) Safe.teleport(player, target);

        // Joining players start in survival with an empty inventory, full health and food, no fire
        // and no effects.
        player.setGameMode(org.bukkit.GameMode.SURVIVAL);
        player.getInventory().clear();
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.setFireTicks(0);
        player.getActivePotionEffects().forEach(e -> player.removePotionEffect(e.getType()));

        playSound(player, Sound.ENTITY_PLAYER_LEVELUP, 0.7f, 1.2f);
        broadcast(Msg.accent(player.getName()) + " joined! (" + players.size() + "/" + arena.getMaxPlayers() + ")");

        // Only announces; starting still needs everyone ready or an autoStart.
        if (players.size() >= arena.getMinPlayers()) {
            broadcast("Enough players! Type " + Msg.accent("/game ready") + " when you're ready.");
        } else {
            int needed = arena.getMinPlayers() - players.size();
            Msg.send(player, "Waiting for " + Msg.accent(String.valueOf(needed)) + " more player(s)...");
        }
        return true;
    }

    /**
     * Removes the player from every set except kills, so a leaver can still be named top killer in
     * end(). Their state is restored and their session points and shop purchases are reset right
     * away.
     */
    public void leave(Player player) {
        UUID uuid = player.getUniqueId();
        players.remove(uuid);
        alive.remove(uuid);
        dead.remove(uuid);
        ready.remove(uuid);
        playerLives.remove(uuid);
        joinIndex.remove(uuid);
        removeFromBars(player);
        restorePlayerState(player);
        points.resetSession(uuid);
        plugin.getShopManager().resetPurchases(uuid);

        broadcast(Msg.accent(player.getName()) + " left the game.");

        // During a match the leave can end it: no one left ends it, a duel down to one player
        // makes that player the winner, and during prep the rest being ready starts the wave.
        if (state == State.ACTIVE || state == State.PAUSED) {
            if (alive.isEmpty()) {
                end();
            } else if (mode == GameMode.DUEL && alive.size() == 1) {
                winner = alive.iterator().next();
                end();
            } else if (awaitingReady && allWaveReady()) {
                startNextWaveNow();
            }
        }
    }

    /**
     * Does nothing unless WAITING with no countdown and the minimum met. Length is the larger of 5
     * and the arena's lobby countdown. Example: a 30 s lobby countdown shows titles at 30, 20, 10
     * and 5 to 1, and the game begins on the run 30 s after the call.
     */
    public void autoStart() {
        if (state != State.WAITING) return;
        if (countdownTask != null) return;
        if (players.size() < arena.getMinPlayers()) return;

        state = State.COUNTDOWN;
        final int seconds = Math.max(COUNTDOWN_SECS, arena.getLobbyCountdown());
        broadcast(ChatColor.GREEN + "Enough players! Game starts in " + seconds + "s.");

        countdownTask = new BukkitRunnable() {
            int count = seconds;
            @Override public void run() {
                // Stops the timer when the state moved on, for example after end() during the
                // countdown.
                if (state != State.COUNTDOWN) { cancel(); return; }
                // show is the value before the decrement, so the first run shows the full count.
                int show = count--;
                if (show <= 0) {
                    // Errors are logged so the timer is still cancelled after beginGame.
                    try { beginGame(); } catch (Throwable t) {
                        plugin.getLogger().warning("beginGame error: " + t);
                    }
                    cancel();
                    return;
                }
                if (show <= COUNTDOWN_SECS || show % 10 == 0) {
                    try { runCountdownTick(show); } catch (Throwable t) {
                        plugin.getLogger().warning("Auto countdown error: " + t);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, TICKS_PER_SEC);
    }

    /**
     * Fixed 5 s countdown with a title every second: 5 to 1 show on the first five runs, and
     * beginGame runs on the sixth, 5 s after the call. A second call finds COUNTDOWN and does
     * nothing.
     */
    public void start() {
        if (state != State.WAITING) return;
        if (players.size() < arena.getMinPlayers()) return;

        state = State.COUNTDOWN;

        countdownTask = new BukkitRunnable() {
            int count = COUNTDOWN_SECS;
            @Override public void run() {
                if (state != State.COUNTDOWN) { cancel(); return; }
                int show = count--;
                if (show <= 0) {
                    try { beginGame(); } catch (Throwable t) {
                        plugin.getLogger().warning("beginGame error: " + t);
                    }
                    cancel();
                    return;
                }
                try { runCountdownTick(show); } catch (Throwable t) {
                    plugin.getLogger().warning("Countdown tick error: " + t);
                }
            }
        }.runTaskTimer(plugin, 0L, TICKS_PER_SEC);
    }

    /**
     * The last three seconds use a red title, a bell and an extra high pling, with pitch rising by
     * 0.2 per second: 3 gives 1.0, 2 gives 1.2 and 1 gives 1.4. Earlier seconds use a yellow title
     * and a hat sound at 0.8.
     */
    private void runCountdownTick(int show) {
        Sound tickSound = show <= 3 ? Sound.BLOCK_NOTE_BLOCK_BELL :
                Sound.BLOCK_NOTE_BLOCK_HAT;
        float pitch = show <= 3 ? 1.0f + (3 - show) * 0.2f : 0.8f;
        ChatColor color = show <= 3 ? ChatColor.RED : ChatColor.YELLOW;

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            Msg.title(p, color + String.valueOf(show), "Get ready!");
            p.playSound(p.getLocation(), tickSound, SoundCategory.MASTER, 0.8f, pitch);
            if (show <= 3) {
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING,
                        SoundCategory.MASTER, 0.6f, 2.0f);
            }
        }
    }

    /**
     * Switches to ACTIVE and clears lobby ready marks so the first prep's ready-up starts empty.
     */
    private void beginGame() {
        state = State.ACTIVE;
        timeElapsed = 0;
        currentWave = 0;
        ready.clear();

        // The arena's kit goes on before the mode controller, so team armor is put on over it.
        Kit kit = arena.getKitId() != null ? plugin.getKitManager().get(arena.getKitId()) : null;
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && kit != null) kit.apply(p);
        }

        // The controller is made after the kit and before the spawns, because pickStartSpawn reads
        // the team it assigns.
        modeController = new ModeController(this);
        modeController.onMatchStart();

        // i counts only online players, so ring spawn slots stay contiguous when someone is
        // offline.
        int i = 0;
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Location spawn = pickStartSpawn(uuid, i);
                if (spawn != null && spawn.getWorld() != null) Safe.teleport(p, spawn);
                p.setHealth(p.getMaxHealth());
                p.setFoodLevel(20);
                p.setFireTicks(0);
                // 40 ticks of damage immunity after the start teleport.
                p.setNoDamageTicks(40);
                Msg.title(p, ChatColor.GREEN + "GO!", mode.getDisplay());
                // Starting points are added to the player's session points, from
                // game.starting-points or 500.
                points.addPoints(uuid, plugin.getConfig().getInt("game.starting-points", START_POINTS));

                // Lives are filled per player here; players joining or leaving later have no entry
                // and count as 0.
                playerLives.put(uuid, difficulty.getStartingLives());

                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL,
                        SoundCategory.MASTER, 0.5f, 1.5f);
                spawnRing(p.getLocation());
                i++;
            }
        }

        // Border checks and bars start after everyone is placed, so no one is pulled back from the
        // lobby.
        startBorderCheck();
        ensureWaveBar();
        ensureModeBar();

        // Runs every second from 1 s in: counts time, refreshes action bars and the wave bar, and
        // ticks the controller. When the controller reports time up the task stops itself; other
        // errors are logged and the task keeps running.
        gameTask = new BukkitRunnable() {
            @Override public void run() {
                if (state != State.ACTIVE && state != State.PAUSED) { cancel(); return; }
                timeElapsed++;
                try {
                    updateScoreboard();
                    updateWaveBar();
                    if (modeController != null) {
                        modeController.tick(modeBar);
                        if (modeController.onTimeUp()) cancel();
                    }
                } catch (Throwable t) {
                    plugin.getLogger().warning("Game tick error: " + t);
                }
            }
        }.runTaskTimer(plugin, TICKS_PER_SEC, TICKS_PER_SEC);

        // Wave modes do not start a wave here: the first wave waits behind a 30 s prep and then
        // starts through startNextWaveNow.
        if (mode.isWavesEnabled()) {
            spawner = new WaveSpawner(plugin, this, arena);
            startPrep(INITIAL_PREP_SECS, true);
        }
    }

    /**
     * RED and SURVIVOR use the first team spawn and BLUE and INFECTED the second, as copies; an
     * unset team spawn falls through. FFA with both region corners set uses the ring, and any
     * other case uses the arena spawn for the index.
     */
    private Location pickStartSpawn(UUID uuid, int index) {
        if (modeController != null) {
            Team t = modeController.getTeam(uuid);
            if ((t == Team.RED || t == Team.SURVIVOR) && arena.getSpawn1() != null) {
                return arena.getSpawn1().clone();
            }
            if ((t == Team.BLUE || t == Team.INFECTED) && arena.getSpawn2() != null) {
                return arena.getSpawn2().clone();
            }
        }
        if (mode == GameMode.FFA && arena.getPos1() != null && arena.getPos2() != null) {
            return ringSpawn(index);
        }
        return arena.getPlayerSpawn(index);
    }

    /**
     * Places players on a circle around the center. Example: a 50 by 40 region gives radius
     * min(20, 16) = 16; with 4 players index 1 sits at 90 degrees, 16 blocks along +Z, with yaw
     * 270. A lone player still gets a total of 2, so index 0 sits at angle 0.
     */
    private Location ringSpawn(int index) {
        Location center = arena.getCenter();
        if (center == null || center.getWorld() == null) return arena.getPlayerSpawn(index);
        double radius = Math.min((arena.getMaxX() - arena.getMinX()) / 2.5,
                (arena.getMaxZ() - arena.getMinZ()) / 2.5);
        // A tiny region still gets a 1 block radius.
        if (radius < 1.0) radius = 1.0;
        int total = Math.max(players.size(), 2);
        double angle = (2 * Math.PI / total) * index;
        double x = center.getX() + Math.cos(angle) * radius;
        double z = center.getZ() + Math.sin(angle) * radius;
        Location loc = new Location(center.getWorld(), x, center.getY(), z,
                (float) Math.toDegrees(angle + Math.PI), 0f);
        // The ring point is passed to the arena's ground search with 6 as its second argument.
        return arena.findSafeGround(loc, 6);
    }

    /**
     * 24 end rod particles every 15 degrees on a 1.2 block circle, 0.1 above the location.
     */
    private void spawnRing(Location loc) {
        if (loc == null || loc.getWorld() == null) return;
        World world = loc.getWorld();
        for (int j = 0; j < 24; j++) {
            double angle = j * Math.PI / 12;
            double x = Math.cos(angle) * 1.2;
            double z = Math.sin(angle) * 1.2;
            world.spawnParticle(Particle.END_ROD,
                    loc.clone().add(x, 0.1, z), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Opens a prep: PAUSED keeps the game and border tasks alive, ready-up opens, counters restart
     * and old ready marks go. Alive players, respawning ones included, get the emerald.
     */
    private void startPrep(int seconds, boolean initial) {
        state = State.PAUSED;
        awaitingReady = true;
        prepRemaining = seconds;
        prepElapsed = 0;
        ready.clear();

        for (UUID uuid : alive) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                giveReadyItem(p);
                Msg.title(p,
                        initial ? ChatColor.GOLD + "Prep Time" : ChatColor.GOLD + "Wave Cleared!",
                        ChatColor.YELLOW + "Shop: " + Msg.accent("/game shop")
                                + ChatColor.YELLOW + " | Ready: hold the emerald");
                p.playSound(p.getLocation(), Sound.UI_TOAST_IN,
                        SoundCategory.MASTER, 0.8f, 1.2f);
            }
        }

        if (initial) {
            broadcast("Use the shop. Right-click " + Msg.accent("emerald") + " to ready up. Min wait: " + PREP_MIN_SECS + "s");
        } else {
            broadcast("Use the shop. Right-click " + Msg.accent("emerald") + " when ready for the next wave.");
        }

        ensurePrepBar();

        // Runs every second from 1 s in. Example: a 60 s prep reaches 0 on its 60th run and starts
        // the wave, with hat ticks at 5 to 1 remaining. A state other than PAUSED stops it.
        prepTask = new BukkitRunnable() {
            @Override public void run() {
                if (state != State.PAUSED) { cancel(); return; }
                prepRemaining--;
                prepElapsed++;
                try {
                    updatePrepBar();
                    if (prepRemaining <= 5 && prepRemaining > 0) {
                        broadcastSound(Sound.BLOCK_NOTE_BLOCK_HAT, 0.6f, 1.4f);
                    }
                } catch (Throwable t) {
                    plugin.getLogger().warning("Prep tick error: " + t);
                }
                if (prepRemaining <= 0) {
                    broadcast(ChatColor.RED + "Time's up! Wave starting!");
                    try { startNextWaveNow(); } catch (Throwable t) {
                        plugin.getLogger().warning("startNextWave error: " + t);
                    }
                    cancel();
                }
            }
        }.runTaskTimer(plugin, TICKS_PER_SEC, TICKS_PER_SEC);
    }

    /**
     * The guard makes this run once per prep even when the last ready click, the timer, an admin,
     * a leave or a death call it close together. The timer, bar and emeralds are taken away before
     * the state becomes ACTIVE and the spawner starts the next wave.
     */
    private void startNextWaveNow() {
        if (!awaitingReady) return;
        awaitingReady = false;
        cancelPrepTask();
        removePrepBar();
        for (UUID uuid : alive) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) clearReadyItem(p);
        }
        ready.clear();
        state = State.ACTIVE;
        if (spawner != null) spawner.startNextWave();
    }

    /**
     * Does nothing outside prep.
     */
    public void forceStartNextWave() {
        if (awaitingReady) {
            broadcast(ChatColor.YELLOW + "Wave force-started by admin!");
            startNextWaveNow();
        }
    }

    /**
     * The emerald carries this session's id under readyItemKey, so isReadyItem can tell it from
     * plain emeralds and other sessions' ones.
     */
    private void giveReadyItem(Player player) {
        ItemStack item = new ItemStack(Material.EMERALD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Ready Up");
            meta.setLore(List.of(
                    ChatColor.GRAY + "Right-click to start the next wave",
                    ChatColor.GRAY + "All players must be ready",
                    ChatColor.DARK_GRAY + "Min wait: " + PREP_MIN_SECS + "s"
            ));
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(readyItemKey, PersistentDataType.STRING, id);
            item.setItemMeta(meta);
        }
        player.getInventory().setItem(READY_SLOT, item);
    }

    /**
     * Clears the slot only when it holds this session's emerald; any other item there is left.
     */
    private void clearReadyItem(Player player) {
        ItemStack current = player.getInventory().getItem(READY_SLOT);
        if (current != null && isReadyItem(current)) {
            player.getInventory().setItem(READY_SLOT, null);
        }
    }

    /**
     * True only for an item with meta whose tag under readyItemKey is a string equal to this
     * session's id.
     */
    public boolean isReadyItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        if (!pdc.has(readyItemKey, PersistentDataType.STRING)) return false;
        return id.equals(pdc.get(readyItemKey, PersistentDataType.STRING));
    }

    public NamespacedKey getReadyItemKey() { return readyItemKey; }

    /**
     * Creates the bar once with a full fill, then adds every online player.
     */
    private void ensureWaveBar() {
        if (waveBar == null) {
            waveBar = Bukkit.createBossBar(
                    ChatColor.GOLD + arena.getName(),
                    BarColor.YELLOW, BarStyle.SEGMENTED_10);
            waveBar.setProgress(1.0);
        }
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) waveBar.addPlayer(p);
        }
    }

    /**
     * WAVES, BOSS_RUSH and LAST_STAND get no mode bar, so modeBar stays null and the game task
     * passes null to the controller's tick.
     */
    private void ensureModeBar() {
        if (mode == GameMode.WAVES || mode == GameMode.BOSS_RUSH || mode == GameMode.LAST_STAND) return;
        if (modeBar == null) {
            modeBar = Bukkit.createBossBar(
                    ChatColor.AQUA + mode.getDisplay(),
                    BarColor.WHITE, BarStyle.SOLID);
        }
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) modeBar.addPlayer(p);
        }
    }

    /**
     * Ignored once ending. winner becomes the last player in join order on the winning team, but
     * end() decides results from winnerTeam.
     */
    public void declareTeamWin(Team team) {
        if (state == State.ENDING) return;
        winnerTeam = team;
        for (UUID uuid : players) {
            Team t = getTeam(uuid);
            if (t == team) winner = uuid;
        }
        end();
    }

    /**
     * Ignored once ending; end() then gives this player the win.
     */
    public void declareWinner(UUID uuid) {
        if (state == State.ENDING) return;
        winner = uuid;
        end();
    }

    /**
     * Created once per prep and shown only to alive players, filled right away so it is correct
     * before the first timer run.
     */
    private void ensurePrepBar() {
        if (prepBar == null) {
            prepBar = Bukkit.createBossBar(
                    ChatColor.GREEN + "Preparation",
                    BarColor.GREEN, BarStyle.SOLID);
        }
        for (UUID uuid : alive) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) prepBar.addPlayer(p);
        }
        updatePrepBar();
    }

    /**
     * Wave modes show kill progress. Example: 20 mobs in the wave settings with 5 still alive
     * gives 1 - 5/20 = 0.75. Without settings the target equals the mobs alive, so the bar is
     * empty while any live and full at 0. Other modes show alive over roster, e.g. 3 of 4 gives
     * 0.75.
     */
    private void updateWaveBar() {
        if (waveBar == null) return;
        if (mode.isWavesEnabled()) {
            int mobsAlive = spawner != null ? Math.max(spawner.getAliveMobCount(), 0) : 0;
            Wave cfg = waves.get(currentWave);
            int waveTarget = cfg != null ? cfg.getTotalMobs() : Math.max(mobsAlive, 1);
            String title = ChatColor.GOLD + "Wave " + currentWave
                    + ChatColor.GRAY + " | " + ChatColor.RED + "Mobs: " + mobsAlive
                    + ChatColor.GRAY + " | " + difficulty.getColor() + difficulty.getDisplay();
            waveBar.setTitle(title);
            if (waveTarget > 0) {
                // More live mobs than the configured total would go below zero, so the ratio is
                // capped at 1.
                double prog = 1.0 - Math.min(1.0, (double) mobsAlive / waveTarget);
                waveBar.setProgress(Math.max(0.0, Math.min(1.0, prog)));
            }
            // Green during prep, red during a wave.
            waveBar.setColor(awaitingReady ? BarColor.GREEN : BarColor.RED);
        } else {
            String title = ChatColor.GOLD + arena.getName()
                    + ChatColor.GRAY + " | " + ChatColor.AQUA + "Alive: " + alive.size()
                    + "/" + players.size();
            waveBar.setTitle(title);
            waveBar.setProgress(players.isEmpty() ? 0 :
                    Math.min(1.0, (double) alive.size() / players.size()));
        }
    }

    /**
     * Progress is remaining over 30 s, capped at 1. Example: a 60 s prep at 45 left shows full and
     * at 15 left shows half. The bar turns yellow at 15 s left or fewer and red at 5 or fewer.
     */
    private void updatePrepBar() {
        if (prepBar == null) return;
        int readyCount = ready.size();
        int needed = aliveCountForReady();
        boolean canSkip = prepElapsed >= PREP_MIN_SECS;
        String hint = canSkip
                ? ChatColor.GREEN + "Right-click emerald"
                : ChatColor.GRAY + "Skip in " + (PREP_MIN_SECS - prepElapsed) + "s";
        prepBar.setTitle(ChatColor.GREEN + "Prep " + ChatColor.YELLOW + prepRemaining + "s"
                + ChatColor.DARK_GRAY + " | "
                + ChatColor.AQUA + "Ready " + readyCount + "/" + needed
                + ChatColor.DARK_GRAY + " | " + hint);
        double max = INITIAL_PREP_SECS;
        prepBar.setProgress(Math.max(0.0, Math.min(1.0, prepRemaining / max)));
        prepBar.setColor(prepRemaining <= 5 ? BarColor.RED :
                prepRemaining <= 15 ? BarColor.YELLOW : BarColor.GREEN);
    }

    /**
     * Alive players not waiting to respawn, at least 1 so bars never show "/0".
     */
    private int aliveCountForReady() {
        int n = 0;
        for (UUID uuid : alive) {
            if (!dead.contains(uuid)) n++;
        }
        return Math.max(n, 1);
    }

    /**
     * Nulls the field so the next prep builds a new bar.
     */
    private void removePrepBar() {
        if (prepBar != null) {
            prepBar.removeAll();
            prepBar = null;
        }
    }

    private void cancelPrepTask() {
        if (prepTask != null) {
            prepTask.cancel();
            prepTask = null;
        }
    }

    private void removeFromBars(Player player) {
        if (waveBar != null) waveBar.removePlayer(player);
        if (prepBar != null) prepBar.removePlayer(player);
        if (modeBar != null) modeBar.removePlayer(player);
    }

    /**
     * Every 5 ticks while ACTIVE or PAUSED; any other state stops it.
     */
    private void startBorderCheck() {
        borderTask = new BukkitRunnable() {
            @Override public void run() {
                if (state != State.ACTIVE && state != State.PAUSED) { cancel(); return; }
                try { checkBorders(); } catch (Throwable t) {
                    plugin.getLogger().warning("Border check error: " + t);
                }
            }
        }.runTaskTimer(plugin, BORDER_CHECK_TICKS, BORDER_CHECK_TICKS);
    }

    /**
     * Skipped unless both region corners are set. A copy of alive is looped so set changes during
     * teleports cannot break the loop. Players waiting to respawn or dead in the world are
     * skipped.
     */
    private void checkBorders() {
        if (arena.getPos1() == null || arena.getPos2() == null) return;

        for (UUID uuid : new HashSet<>(alive)) {
            if (dead.contains(uuid)) continue;
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || p.isDead()) continue;

            Location loc = p.getLocation();

            if (!arena.isInBoundsHorizontal(loc)) {
                // The position is clamped into the region, passed through Safe.spawn, then used as
                // the pull-back target.
                Location safe = Safe.spawn(arena.clamp(loc));
                // 0.04 is 0.2 squared: a pull-back smaller than 0.2 blocks is skipped, and fall
                // distance and speed are zeroed first so the move causes no damage or drift.
                if (loc.distanceSquared(safe) > 0.04) {
                    p.setFallDistance(0);
                    p.setVelocity(p.getVelocity().zero());
                    p.teleport(safe);
                }
                long now = System.currentTimeMillis();
                // Sound and action bar at most once every 1.5 s per player, while the wall shows
                // on every check.
                if (now - lastBorderWarn.getOrDefault(uuid, 0L) > 1_500L) {
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS,
                            SoundCategory.MASTER, 1.0f, 0.5f);
                    Msg.actionBar(p, ChatColor.RED + "✖ Stay inside the arena!");
                    lastBorderWarn.put(uuid, now);
                }
                showBorderWall(p, loc);
                continue;
            }

            // Used only inside the bounds, where it is never negative.
            double distToEdge = getDistToEdge(loc);
            if (distToEdge < 3.0) {
                showBorderWall(p, loc);
            }
        }
    }

    /**
     * Smallest horizontal distance to the four region sides. Example: region x 0 to 50, player at
     * x 48 far from the z sides gives 2, which is under 3, so the wall shows.
     */
    private double getDistToEdge(Location loc) {
        double dMinX = loc.getX() - arena.getMinX();
        double dMaxX = arena.getMaxX() - loc.getX();
        double dMinZ = loc.getZ() - arena.getMinZ();
        double dMaxZ = arena.getMaxZ() - loc.getZ();
        return Math.min(Math.min(dMinX, dMaxX), Math.min(dMinZ, dMaxZ));
    }

    /**
     * Draws red dust only this player sees, on each side plane within 4 blocks or already crossed,
     * spanning 1.5 below to 2.5 above the feet and 2 blocks to each side; near a corner two planes
     * show.
     */
    private void showBorderWall(Player player, Location loc) {
        World world = loc.getWorld();
        if (world == null) return;

        Particle.DustOptions redDust = new Particle.DustOptions(
                Color.fromRGB(255, 60, 60), 1.2f);

        double y = loc.getY();
        double range = 4.0;

        if (loc.getX() - arena.getMinX() < range || loc.getX() < arena.getMinX()) {
            for (double dy = -1.5; dy <= 2.5; dy += 0.4) {
                for (double dz = -2.0; dz <= 2.0; dz += 0.5) {
                    player.spawnParticle(Particle.DUST,
                            arena.getMinX(), y + dy, loc.getZ() + dz, 1, redDust);
                }
            }
        }
        if (arena.getMaxX() - loc.getX() < range || loc.getX() > arena.getMaxX()) {
            for (double dy = -1.5; dy <= 2.5; dy += 0.4) {
                for (double dz = -2.0; dz <= 2.0; dz += 0.5) {
                    player.spawnParticle(Particle.DUST,
                            arena.getMaxX(), y + dy, loc.getZ() + dz, 1, redDust);
                }
            }
        }
        if (loc.getZ() - arena.getMinZ() < range || loc.getZ() < arena.getMinZ()) {
            for (double dy = -1.5; dy <= 2.5; dy += 0.4) {
                for (double dx = -2.0; dx <= 2.0; dx += 0.5) {
                    player.spawnParticle(Particle.DUST,
                            loc.getX() + dx, y + dy, arena.getMinZ(), 1, redDust);
                }
            }
        }
        if (arena.getMaxZ() - loc.getZ() < range || loc.getZ() > arena.getMaxZ()) {
            for (double dy = -1.5; dy <= 2.5; dy += 0.4) {
                for (double dx = -2.0; dx <= 2.0; dx += 0.5) {
                    player.spawnParticle(Particle.DUST,
                            loc.getX() + dx, y + dy, arena.getMaxZ(), 1, redDust);
                }
            }
        }
    }

    /**
     * Sets the wave number that the bars, the scoreboard and the end summary read, and switches to
     * ACTIVE.
     */
    public void onWaveStart(int wave, int totalMobs) {
        currentWave = wave;
        state = State.ACTIVE;
        broadcast("Wave " + Msg.accent(String.valueOf(wave))
                + " starting! " + Msg.accent(String.valueOf(totalMobs)) + " enemies");

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Msg.title(p, ChatColor.RED + "Wave " + wave, totalMobs + " enemies incoming");
                p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN,
                        SoundCategory.HOSTILE, 0.4f, 1.5f);
                p.playSound(p.getLocation(), Sound.EVENT_RAID_HORN,
                        SoundCategory.HOSTILE, 0.6f, 1.0f);
            }
        }
    }

    /**
     * The bonus is the wave's own setting or wave times wave.bonus-mult (default 50), then scaled
     * and truncated. Example: wave 3 with no settings and multiplier 1.5 gives 150 times 1.5 =
     * 225. Every member of alive gets it, respawning players too.
     */
    public void onWaveComplete(int wave) {
        Wave config = getWaveConfig(wave);
        int baseBonus = config != null ? config.getBonusPoints() : wave * plugin.getConfig().getInt("wave.bonus-mult", 50);
        int bonus = (int) (baseBonus * getPointsMult());

        broadcast("Wave " + Msg.accent(String.valueOf(wave))
                + " complete! +" + bonus + " bonus points");

        for (UUID uuid : alive) {
            points.addPoints(uuid, bonus);
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Msg.title(p, ChatColor.GREEN + "Wave Complete!",
                        ChatColor.YELLOW + "+" + bonus + " points");
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE,
                        SoundCategory.MASTER, 0.8f, 1.2f);
                // Wave completion heals 4 health (two hearts), capped at max, when game.health-regen
                // is on.
                if (plugin.getConfig().getBoolean("game.health-regen", true))
                    p.setHealth(Math.min(p.getHealth() + 4, p.getMaxHealth()));
                launchCelebration(p.getLocation());
            }
        }

        // A cap of 0 or less means no wave limit; otherwise clearing the capped wave ends the
        // match and names one survivor from the alive set.
        int cap = arena.getMaxWaves();
        if (cap > 0 && wave >= cap) {
            broadcast(ChatColor.GOLD + "Final wave cleared! Survivors win!");
            if (!alive.isEmpty()) winner = alive.iterator().next();
            end();
            return;
        }

        // Any other cleared wave opens a 60 s prep.
        startPrep(PREP_MAX_SECS, false);
    }

    /**
     * The firework is blown up at once one block above the player, and any error is dropped so one
     * failed firework cannot stop the wave-complete loop.
     */
    private void launchCelebration(Location loc) {
        if (loc == null || loc.getWorld() == null) return;
        World world = loc.getWorld();
        try {
            Firework fw = world.spawn(loc.clone().add(0, 1, 0), Firework.class);
            FireworkMeta meta = fw.getFireworkMeta();
            meta.addEffect(FireworkEffect.builder()
                    .with(FireworkEffect.Type.BALL)
                    .withColor(Color.LIME, Color.YELLOW)
                    .withFade(Color.AQUA)
                    .trail(true)
                    .build());
            meta.setPower(0);
            fw.setFireworkMeta(meta);
            fw.detonate();
        } catch (Exception ignored) { }
    }

    public void onMobKill(Player killer, int mobPoints) {
        // Kills by players outside this session earn nothing. Scaled points are truncated to an
        // int; game.kill-bonus is added to every kill.
        if (!isPlayer(killer.getUniqueId())) return;
        // Every kill counts toward the summary, whatever points it gives.
        kills.merge(killer.getUniqueId(), 1, Integer::sum);
        int adjusted = (int) (mobPoints * getPointsMult()) + plugin.getConfig().getInt("game.kill-bonus", 0);
        points.addPoints(killer, adjusted, "Kill");
    }

    /**
     * Fixed base of 25 points before scaling. Example: multiplier 1.5 and game.kill-bonus 5 give
     * 37 + 5 = 42. The killer must be in this session; the victim is not checked. The mode
     * controller then gets the kill.
     */
    public void onPlayerKill(Player killer, Player victim) {
        if (!isPlayer(killer.getUniqueId())) return;
        kills.merge(killer.getUniqueId(), 1, Integer::sum);
        int killPoints = 25;
        int adjusted = (int) (killPoints * getPointsMult()) + plugin.getConfig().getInt("game.kill-bonus", 0);
        points.addPoints(killer, adjusted, "Player Kill");

        if (modeController != null) modeController.onKill(killer, victim);
    }

    /**
     * Marks the player dead and unready first so ready checks and targeting skip them. Infected
     * modes always respawn, wave modes respawn while a life is left, team, FFA and KOTH modes
     * respawn without using lives, and all other cases eliminate the player.
     */
    public void onPlayerDeath(Player player) {
        UUID uuid = player.getUniqueId();
        dead.add(uuid);
        ready.remove(uuid);

        if (modeController != null) {
            modeController.onDeath(player, player.getKiller());
        }

        if (mode.isInfected()) {
            scheduleRespawn(player);
            broadcast(Msg.accent(player.getName()) + " was infected!");
            return;
        }

        // useLife gives false at 0 lives, so a wave player with none left falls through to the
        // checks below.
        if (mode.isWavesEnabled() && useLife(uuid)) {
            int remaining = getLives(uuid);
            broadcast(Msg.accent(player.getName()) + " died! Lives: " + remaining);
            broadcastSound(Sound.ENTITY_BLAZE_DEATH, 0.6f, 0.8f);
            scheduleRespawn(player);
            return;
        }

        if (mode.hasTeams() || mode == GameMode.FFA || mode == GameMode.KOTH) {
            scheduleRespawn(player);
        } else {
            // The eliminated player stays in dead. A duel down to one player is won by them, an
            // empty alive set ends the match, and during prep the rest being ready starts the
            // wave.
            alive.remove(uuid);
            broadcast(Msg.accent(player.getName()) + " is out!");
            broadcastSound(Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 1.5f);

            if (mode == GameMode.DUEL && alive.size() == 1) {
                winner = alive.iterator().next();
                end();
                return;
            }
            if (alive.isEmpty()) { end(); return; }
            if (awaitingReady && allWaveReady()) startNextWaveNow();
        }
    }

    /**
     * Two steps, both stored for cancelAll and both doing nothing once ending, offline or no
     * longer in the roster. After 40 ticks a player still dead is respawned; 5 ticks later they
     * are moved to their join slot spawn and healed, 45 ticks after death in all.
     */
    private void scheduleRespawn(Player player) {
        UUID uuid = player.getUniqueId();
        BukkitTask outer = new BukkitRunnable() {
            @Override public void run() {
                if (state == State.ENDING) return;
                if (!player.isOnline() || !players.contains(uuid)) return;
                // Respawned before the teleport, so the teleport and healing apply to a living
                // player.
                if (player.isDead()) player.spigot().respawn();
                BukkitTask inner = Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (state == State.ENDING) return;
                    if (!player.isOnline() || !players.contains(uuid)) return;
                    int idx = joinIndex.getOrDefault(uuid, 0);
                    Location spawn = pickStartSpawn(uuid, idx);
                    // The lobby is used when no spawn is found for the slot.
                    if (spawn == null) spawn = arena.getLobby();
                    if (spawn != null && spawn.getWorld() != null) Safe.teleport(player, spawn);
                    player.setHealth(player.getMaxHealth());
                    player.setFoodLevel(20);
                    player.setFireTicks(0);
                    player.setNoDamageTicks(40);
                    // The dead mark clears only here, so until this point the player is skipped by
                    // ready checks and border checks.
                    dead.remove(uuid);
                    // A player who comes back during prep gets the emerald so they can ready up.
                    if (awaitingReady) giveReadyItem(player);
                    int livesLeft = getLives(uuid);
                    Msg.title(player, ChatColor.YELLOW + "Respawned!", livesLeft + " lives left");
                    player.playSound(player.getLocation(), Sound.ITEM_TOTEM_USE,
                            SoundCategory.MASTER, 0.6f, 1.5f);
                    spawnRing(player.getLocation());
                }, 5L);
                respawnTasks.add(inner);
            }
        }.runTaskLater(plugin, RESPAWN_DELAY_TICKS);
        respawnTasks.add(outer);
    }

    /**
     * Repeated calls after the first do nothing, except that a disabling plugin cleans up at once
     * a session still waiting for its delayed cleanup. Tasks are cancelled before results are handed
     * out, so no tick or respawn runs during the summary.
     */
    public void end() {
        if (state == State.ENDING) { if (!plugin.isEnabled()) cleanup(); return; }
        state = State.ENDING;
        awaitingReady = false;
        cancelAll();

        if (spawner != null) spawner.cleanup();

        // Top killer needs strictly more kills, so on a tie the first entry in map order stays;
        // with no kills above 0 the name is "Nobody" and the count 0.
        int highestWave = currentWave;
        UUID topKiller = null;
        int topKills = 0;
        for (Map.Entry<UUID, Integer> entry : kills.entrySet()) {
            if (entry.getValue() > topKills) {
                topKills = entry.getValue();
                topKiller = entry.getKey();
            }
        }
        String topName = topKiller != null
                ? Bukkit.getOfflinePlayer(topKiller).getName()
                : "Nobody";

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                // Players dead at the end are respawned first so they see their title and summary.
                if (p.isDead()) p.spigot().respawn();
                clearReadyItem(p);

                PlayerStats stats = plugin.getStatsManager().get(uuid);

                // PvE modes record a win and give the "win" reward only at wave 10 or higher, and
                // record no loss. Other modes decide by winnerTeam first, then winner; with
                // neither set, every player is defeated.
                if (!mode.isPvpEnabled() && !mode.isInfected()) {
                    Msg.title(p, ChatColor.GOLD + "Game Over!", "Wave " + highestWave);
                    if (highestWave >= 10) {
                        stats.addWin();
                        Reward reward = plugin.getRewardManager().get("win");
                        if (reward != null) reward.give(p, plugin);
                    }
                    p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE,
                            SoundCategory.MASTER, 0.8f, 1.0f);
                } else {
                    boolean won = false;
                    if (winnerTeam != null) won = getTeam(uuid) == winnerTeam;
                    else if (winner != null) won = winner.equals(uuid);

                    if (won) {
                        Msg.title(p, ChatColor.GOLD + "Victory!",
                                winnerTeam != null
                                        ? winnerTeam.getColor() + winnerTeam.getDisplay() + " wins!"
                                        : "You won!");
                        stats.addWin();
                        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE,
                                SoundCategory.MASTER, 1.0f, 1.0f);
                        Reward reward = plugin.getRewardManager().get("win");
                        if (reward != null) reward.give(p, plugin);
                    } else {
                        Msg.title(p, ChatColor.RED + "Defeated!", "Better luck next time");
                        stats.addLoss();
                        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_DEATH,
                                SoundCategory.MASTER, 0.5f, 1.5f);
                    }
                }

                Msg.raw(p, "");
                Msg.info(p, "Game Summary");
                if (mode.isWavesEnabled()) {
                    Msg.send(p, "Waves: " + Msg.accent(String.valueOf(highestWave)));
                }
                Msg.send(p, "Your Kills: " + Msg.accent(String.valueOf(kills.getOrDefault(uuid, 0))));
                Msg.send(p, "Your Points: " + Msg.accent(String.valueOf(points.getPoints(uuid))));
                Msg.send(p, "Top Killer: " + Msg.accent(topName) + " (" + topKills + ")");
                Msg.raw(p, "");
            }
        }

        // Cleanup waits 100 ticks (5 s) so players can read the summary before their state is
        // restored. A disabling plugin can schedule nothing, so it then runs at once.
        if (!plugin.isEnabled()) { cleanup(); return; }
        new BukkitRunnable() {
            @Override public void run() { cleanup(); }
        }.runTaskLater(plugin, END_DELAY_TICKS);
    }

    /**
     * Stops every task the session owns; respawn tasks already run or cancelled are skipped, and
     * the list is emptied.
     */
    private void cancelAll() {
        if (gameTask != null) { gameTask.cancel(); gameTask = null; }
        if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
        if (borderTask != null) { borderTask.cancel(); borderTask = null; }
        for (BukkitTask t : respawnTasks) {
            if (t != null && !t.isCancelled()) t.cancel();
        }
        respawnTasks.clear();
        cancelPrepTask();
    }

    /**
     * Runs once. Online players lose the emerald and bars and get their saved state back; offline
     * players only have points and purchases reset. Every bar and collection is then emptied
     * before the game manager drops the session by its id.
     */
    private void cleanup() {
        if (cleaned) return;
        cleaned = true;

        // A copy, because players is cleared below and restoring a player must not disturb the
        // loop.
        Set<UUID> snapshot = new HashSet<>(players);
        for (UUID uuid : snapshot) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                clearReadyItem(p);
                removeFromBars(p);
                restorePlayerState(p);
            }
            points.resetSession(uuid);
            plugin.getShopManager().resetPurchases(uuid);
        }
        if (waveBar != null) { waveBar.removeAll(); waveBar = null; }
        if (modeBar != null) { modeBar.removeAll(); modeBar = null; }
        removePrepBar();
        players.clear();
        alive.clear();
        dead.clear();
        kills.clear();
        playerLives.clear();
        ready.clear();
        lastBorderWarn.clear();
        joinIndex.clear();

        plugin.getGameManager().endSession(id);
    }

    private void restorePlayerState(Player player) {
        PlayerState.restore(player);
    }

    /**
     * Nearest alive, living player in the location's world by squared distance, which orders the
     * same as real distance; null when none qualify.
     */
    public Player getNearestPlayer(Location location) {
        Player nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (UUID uuid : alive) {
            if (dead.contains(uuid)) continue;
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && !p.isDead() && p.getWorld().equals(location.getWorld())) {
                double dist = p.getLocation().distanceSquared(location);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = p;
                }
            }
        }
        return nearest;
    }

    /**
     * Sends to online roster members only; offline ones are skipped.
     */
    private void broadcast(String message) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) Msg.send(p, message);
        }
    }

    private void broadcastSound(Sound sound, float volume, float pitch) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), sound, SoundCategory.MASTER, volume, pitch);
        }
    }

    private void playSound(Player player, Sound sound, float volume, float pitch) {
        player.playSound(player.getLocation(), sound, SoundCategory.MASTER, volume, pitch);
    }

    /**
     * Rebuilt every second for each online, living player. It shows difficulty, prep time and
     * ready count during prep, wave and mob count or alive count, kills and points, and lives when
     * the wave mode starts players with any; lives show red at 1 or fewer.
     */
    private void updateScoreboard() {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || p.isDead()) continue;
            StringBuilder info = new StringBuilder();
            info.append(difficulty.getColor())
                    .append(difficulty.getDisplay()).append(" ");
            info.append(ChatColor.DARK_GRAY).append("| ");
            if (state == State.PAUSED && awaitingReady) {
                info.append(ChatColor.YELLOW).append("Prep: ").append(prepRemaining).append("s ");
                info.append(ChatColor.DARK_GRAY).append("| ");
                info.append(ChatColor.GREEN).append("Ready: ").append(ready.size())
                        .append("/").append(aliveCountForReady()).append(" ");
                info.append(ChatColor.DARK_GRAY).append("| ");
            }
            if (mode.isWavesEnabled()) {
                info.append(ChatColor.WHITE).append("Wave: ").append(currentWave);
                if (spawner != null && state == State.ACTIVE) {
                    info.append(ChatColor.DARK_GRAY).append(" | ");
                    info.append(ChatColor.RED).append("Mobs: ").append(spawner.getAliveMobCount());
                }
            } else {
                info.append(ChatColor.WHITE).append("Alive: ").append(alive.size());
            }
            info.append(ChatColor.DARK_GRAY).append(" | ");
            info.append(ChatColor.AQUA).append("Kills: ").append(kills.getOrDefault(uuid, 0));
            info.append(ChatColor.DARK_GRAY).append(" | ");
            info.append(ChatColor.GOLD).append("Pts: ").append(points.getPoints(uuid));
            if (mode.isWavesEnabled() && difficulty.getStartingLives() > 0) {
                info.append(ChatColor.DARK_GRAY).append(" | ");
                int lives = getLives(uuid);
                ChatColor livesColor = lives <= 1 ? ChatColor.RED : ChatColor.GREEN;
                info.append(livesColor).append("Lives: ").append(lives);
            }
            Msg.actionBar(p, info.toString());
        }
    }
}
