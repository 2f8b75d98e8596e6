/*
 * Runs a single duel as a state machine: WAITING until start prepares both players, COUNTDOWN
 * while a once-per-second task shows 5 to 1, ACTIVE while a timer counts down the duration, then
 * ENDING. The scheduled tasks read the shared state field each run and stop themselves once it
 * changes, so any end path only needs to set ENDING. A win, a timed-out draw or a cancel each end
 * by restoring both players' saved states and calling DuelManager.endMatch, the first two after a
 * short delay and cancel at once.
 */
package AM.arenaMaker.duel;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.reward.Reward;
import AM.arenaMaker.util.Msg;
import AM.arenaMaker.util.PlayerState;
import AM.arenaMaker.util.Safe;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Represents an active duel match.
 */
public class DuelMatch {

    public enum State {
        WAITING,      // Waiting for teleport
        COUNTDOWN,    // Countdown before starting
        ACTIVE,       // Match in progress
        ENDING        // Match ending
    }

    /**
     * Twenty ticks make one second at the server's normal tick rate; every scheduling period here
     * is built from it.
     */
    private static final long TICKS_PER_SEC = 20L;

    private static final int COUNTDOWN_SECS = 5;
    /**
     * 60 ticks is three seconds between the end titles and the restore.
     */
    private static final int END_DELAY_TICKS = 60;

    private final String id;
    private final Arena arena;
    private final UUID player1;
    private final UUID player2;
    private final Kit kit;
    private final double wager;
    /**
     * In seconds: it seeds timeLeft, which the timer lowers by one per second.
     */
    private final int duration;

    private State state;
    private long startTime;
    private int timeLeft;
    private UUID winner;
    private BukkitTask timerTask;
    /**
     * Kept so cancelTasks can stop whichever of the two is running.
     */
    private BukkitTask countdownTask;

    public DuelMatch(String id, Arena arena, UUID player1, UUID player2, Kit kit, double wager, int duration) {
        this.id = id;
        this.arena = arena;
        this.player1 = player1;
        this.player2 = player2;
        this.kit = kit;
        this.wager = wager;
        this.duration = duration;
        this.state = State.WAITING;
    }

    public String getId() { return id; }
    public Arena getArena() { return arena; }
    public UUID getPlayer1() { return player1; }
    public UUID getPlayer2() { return player2; }
    public Kit getKit() { return kit; }
    public double getWager() { return wager; }
    public int getDuration() { return duration; }
    public State getState() { return state; }
    public UUID getWinner() { return winner; }
    public int getTimeLeft() { return timeLeft; }

    /**
     * Checks if a player is in this match.
     */
    public boolean isParticipant(UUID uuid) {
        return player1.equals(uuid) || player2.equals(uuid);
    }

    /**
     * Gets the opponent of a player.
     */
    public UUID getOpponent(UUID uuid) {
        // Any UUID other than player1, including one outside the match, yields player1.
        return player1.equals(uuid) ? player2 : player1;
    }

    /**
     * Starts the match: teleport, then countdown, then active play.
     */
    public void start(ArenaMaker plugin) {
        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);

        // State is still WAITING here, so cancel only unregisters the match without restoring
        // anyone.
        if (p1 == null || p2 == null) {
            cancel(plugin);
            return;
        }

        // Validate arena spawns at start time
        if (arena.getSpawn1() == null || arena.getSpawn2() == null) {
            Msg.error(p1, "Arena is incomplete (missing spawns).");
            Msg.error(p2, "Arena is incomplete (missing spawns).");
            cancel(plugin);
            return;
        }

        // If either player already has a saved state, bail
        // instead of overwriting it.
        if (PlayerState.has(player1) || PlayerState.has(player2)) {
            Msg.error(p1, "One of you is already in another arena.");
            Msg.error(p2, "One of you is already in another arena.");
            cancel(plugin);
            return;
        }

        // Save BOTH player states BEFORE any teleport. If either save fails we abort
        // before mutating anything, so neither player is left half-prepared.
        if (!PlayerState.save(p1) || !PlayerState.save(p2)) {
            // Restoring both undoes whichever save did succeed; state is still WAITING, so cancel
            // then only unregisters.
            PlayerState.restore(p1);
            PlayerState.restore(p2);
            cancel(plugin);
            return;
        }

        // Teleport both players
        teleportToSpawn(p1, arena.getSpawn1());
        teleportToSpawn(p2, arena.getSpawn2());

        // Prepare players
        p1.setGameMode(GameMode.SURVIVAL);
        p2.setGameMode(GameMode.SURVIVAL);

        // Clear inventories
        p1.getInventory().clear();
        p2.getInventory().clear();

        // Apply kit
        if (kit != null) {
            kit.apply(p1);
            kit.apply(p2);
        }

        // Reset stats
        p1.setHealth(p1.getMaxHealth());
        p2.setHealth(p2.getMaxHealth());
        p1.setFoodLevel(20);
        p2.setFoodLevel(20);
        p1.setFireTicks(0);
        p2.setFireTicks(0);

        // Brief invulnerability after teleport
        p1.setNoDamageTicks(3 * (int) TICKS_PER_SEC);
        p2.setNoDamageTicks(3 * (int) TICKS_PER_SEC);

        // Start countdown
        state = State.COUNTDOWN;
        startCountdown(plugin, p1, p2);
    }

    /**
     * Runs the pre-match countdown, then activates the match.
     */
    private void startCountdown(ArenaMaker plugin, Player p1, Player p2) {
        countdownTask = new BukkitRunnable() {
            // Runs at once and then every 20 ticks: runs one to five show 5 down to 1, and the
            // sixth sees 0 and starts the fight, about five seconds after start.
            int count = COUNTDOWN_SECS;

            @Override
            public void run() {
                // Stops without activating if the match was ended or cancelled during the
                // countdown.
                if (state != State.COUNTDOWN) {
                    cancel();
                    return;
                }

                int show = count--;
                if (show <= 0) {
                    state = State.ACTIVE;
                    startTime = System.currentTimeMillis();
                    timeLeft = duration;

                    // Announce start
                    Player a = Bukkit.getPlayer(player1);
                    Player b = Bukkit.getPlayer(player2);
                    if (a != null) Msg.title(a, "FIGHT!", "");
                    if (b != null) Msg.title(b, "FIGHT!", "");

                    // The timer is only created once the match is ACTIVE, so it never runs during
                    // the countdown.
                    startTimer(plugin);
                    cancel();
                } else {
                    try {
                        Player a = Bukkit.getPlayer(player1);
                        Player b = Bukkit.getPlayer(player2);
                        if (a != null) Msg.title(a, String.valueOf(show), "Get ready!");
                        if (b != null) Msg.title(b, String.valueOf(show), "Get ready!");
                    } catch (Throwable t) {
                        plugin.getLogger().warning("Duel countdown error: " + t);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, TICKS_PER_SEC);
    }

    /**
     * Starts match timer.
     */
    private void startTimer(ArenaMaker plugin) {
        // First run is one second after activation; with a duration of 60 the titles show 10 down
        // to 1 and the 60th run reaches 0 and declares a draw.
        timerTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (state != State.ACTIVE) {
                    cancel();
                    return;
                }

                timeLeft--;

                // Update action bar for both
                Player p1 = Bukkit.getPlayer(player1);
                Player p2 = Bukkit.getPlayer(player2);

                if (p1 != null) Msg.actionBar(p1, formatTime(timeLeft));
                if (p2 != null) Msg.actionBar(p2, formatTime(timeLeft));

                // Warning at 10 seconds
                if (timeLeft <= 10 && timeLeft > 0) {
                    if (p1 != null) Msg.title(p1, String.valueOf(timeLeft), "Time running out!");
                    if (p2 != null) Msg.title(p2, String.valueOf(timeLeft), "Time running out!");
                }

                // Time up - draw
                if (timeLeft <= 0) {
                    endDraw(plugin);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, TICKS_PER_SEC, TICKS_PER_SEC);
    }

    private String formatTime(int seconds) {
        // For example 125 seconds becomes "02:05".
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format("%02d:%02d", mins, secs);
    }

    /**
     * Ends the match with a winner.
     */
    public void endWithWinner(ArenaMaker plugin, UUID winnerId) {
        // Makes later end calls no-ops, so a death and a quit arriving together settle the match
        // only once.
        if (state == State.ENDING) return;

        state = State.ENDING;
        winner = winnerId;

        cancelTasks();

        UUID loserId = getOpponent(winnerId);
        Player winnerPlayer = Bukkit.getPlayer(winnerId);
        Player loserPlayer = Bukkit.getPlayer(loserId);

        // Update stats
        plugin.getStatsManager().get(winnerId).addWin();
        // Both records update whether or not the players are still online.
        plugin.getStatsManager().get(loserId).addLoss();

        // Handle wager
        if (wager > 0 && plugin.getVaultHook().isEnabled()) {
            if (loserPlayer != null && winnerPlayer != null) {
                plugin.getVaultHook().transfer(loserPlayer, winnerPlayer, wager);
                plugin.getStatsManager().get(winnerId).addEarnings(wager);
            }
        }

        plugin.getStatsManager().save();

        // Notify
        if (winnerPlayer != null) {
            Msg.title(winnerPlayer, "VICTORY!", wager > 0 ? "+" + plugin.getVaultHook().format(wager) : "");

            // Give victory reward
            Reward reward = plugin.getRewardManager().get("win");
            if (reward != null) {
                reward.give(winnerPlayer, plugin);
            }
        }
        if (loserPlayer != null) {
            Msg.title(loserPlayer, "DEFEAT", wager > 0 ? "-" + plugin.getVaultHook().format(wager) : "");
        }

        // Cleanup and restore after delay
        new BukkitRunnable() {
            @Override
            public void run() {
                restoreAndCleanup(plugin);
            }
        }.runTaskLater(plugin, END_DELAY_TICKS);
    }

    /**
     * Ends the match in a draw.
     */
    public void endDraw(ArenaMaker plugin) {
        if (state == State.ENDING) return;

        state = State.ENDING;

        cancelTasks();

        // Draws leave both players' current streaks untouched.
        plugin.getStatsManager().get(player1).addDraw();
        plugin.getStatsManager().get(player2).addDraw();
        plugin.getStatsManager().save();

        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);

        if (p1 != null) Msg.title(p1, "DRAW", "Time ran out!");
        if (p2 != null) Msg.title(p2, "DRAW", "Time ran out!");

        new BukkitRunnable() {
            @Override
            public void run() {
                restoreAndCleanup(plugin);
            }
        }.runTaskLater(plugin, END_DELAY_TICKS);
    }

    /**
     * Cancels the match (player left, error, etc.)
     */
    public void cancel(ArenaMaker plugin) {
        // No ENDING guard here: cleanup runs at once even if an end delay is already pending.
        // Still WAITING, start has saved no state of its own: one held now belongs to another
        // session and stays.
        boolean saved = state != State.WAITING;
        // Setting ENDING makes running tasks stop themselves and any later endWithWinner or
        // endDraw return at once.
        state = State.ENDING;
        cancelTasks();
        // When cleanup runs here and a delayed cleanup fires later, its endMatch call finds no
        // entry and does nothing.
        if (saved) restoreAndCleanup(plugin);
        else plugin.getDuelManager().endMatch(id);
    }

    /**
     * Teleports a player to the spawn point.
     */
    private void teleportToSpawn(Player p, Location spawn) {
        // No teleport happens for a null spawn or one whose world is not loaded.
        if (spawn == null || spawn.getWorld() == null) return;
        Safe.teleport(p, spawn);
    }

    /**
     * Cancels all scheduled tasks.
     */
    private void cancelTasks() {
        // Fields are nulled after cancelling so a repeated call skips tasks already stopped.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Restores players and cleans up.
     */
    private void restoreAndCleanup(ArenaMaker plugin) {
        PlayerState.restore(player1);
        PlayerState.restore(player2);
        // Unregistering after the restores frees the arena and both players for new duels.
        plugin.getDuelManager().endMatch(id);
    }

}
