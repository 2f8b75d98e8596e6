package AM.arenaMaker.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Per-mode logic engine. Holds team assignments, KOTH state, infected team,
 * and emits score/title feedback. The session delegates to this on each tick
 * and on kills and deaths.
 */
public class ModeController {

    /**
     * One controller per session; the mode is read once at construction.
     */
    private final GameSession session;
    private final GameMode mode;

    // Team / role state
    private final Map<UUID, Team> teams;

    // KOTH zone state
    private int kothRedHold;
    /**
     * Hold counters rise alongside red/blue scores in KOTH.
     */
    private int kothBlueHold;

    // Score state
    private int redScore;
    private int blueScore;

    // Time limit per mode (seconds). 0 = unlimited.
    private int timeLimit;

    // Streak tracking
    private final Map<UUID, Integer> killStreak;

    public ModeController(GameSession session) {
        this.session = session;
        this.mode = session.getMode();
        this.teams = new HashMap<>();
        this.killStreak = new HashMap<>();
        this.redScore = 0;
        this.blueScore = 0;
        this.kothRedHold = 0;
        this.kothBlueHold = 0;
        // An arena time limit above 0 replaces the mode's default.
        this.timeLimit = session.getArena().getTimeLimit() > 0 ? session.getArena().getTimeLimit() : defaultTimeLimit();
    }

    /**
     * A limit of 0 means onTimeUp never fires.
     */
    private int defaultTimeLimit() {
        switch (mode) {
            case DUEL:       return 300;   // 5 min
            case FFA:        return 300;   // 5 min
            case KOTH:       return 480;   // 8 min
            case TDM:        return 480;   // 8 min
            case INFECTED:   return 300;   // 5 min survival
            default:         return 0;     // unlimited (waves / boss rush)
        }
    }

    public int getTimeLimit() { return timeLimit; }
    public void setTimeLimit(int seconds) { this.timeLimit = seconds; }

    public int getRedScore()  { return redScore; }
    public int getBlueScore() { return blueScore; }

    /**
     * Unassigned players read as NONE, which covers every player in modes with no team assignment.
     */
    public Team getTeam(UUID uuid) {
        return teams.getOrDefault(uuid, Team.NONE);
    }
    /**
     * This returns the live map, so callers' changes affect scoring and win checks.
     */
    public Map<UUID, Team> getTeams() { return teams; }

    public int getStreak(UUID uuid) {
        return killStreak.getOrDefault(uuid, 0);
    }

    // =================================================================
    // SETUP / START
    // =================================================================

    /** Assigns teams and roles at match start. */
    public void onMatchStart() {
        // KOTH gets two teams but no armor, since its teams flag is false. Infected assignment
        // runs only when neither flag is set.
        if (mode.hasTeams() || mode.hasKothZone()) {
            assignTwoTeams();
            if (mode.hasTeams()) {
                applyTeamArmor();
            }
        } else if (mode.isInfected()) {
            assignInfected();
        }
    }

    /** Split players alternately into Red/Blue teams. */
    private void assignTwoTeams() {
        // Alternation follows getPlayers iteration order; 5 players give 3 Red and 2 Blue.
        boolean toggle = false;
        for (UUID uuid : session.getPlayers()) {
            teams.put(uuid, toggle ? Team.BLUE : Team.RED);
            toggle = !toggle;
        }
    }

    /** Some random players become Infected, the rest are Survivors. */
    private void assignInfected() {
        UUID first = null;
        for (UUID uuid : session.getPlayers()) {
            teams.put(uuid, Team.SURVIVOR);
            if (first == null) first = uuid;
        }
        // Convert at least 1 random player to infected
        int n = session.getPlayers().size();
        // Integer division with a floor of 1: 4 players give 1 infected, 12 give 2 and 16 give 2.
        int infectedCount = Math.max(1, n / 6);   // ~17% infected
        List<UUID> roster = new ArrayList<>(session.getPlayers());
        Collections.shuffle(roster);
        // The size check keeps an empty session from indexing past the roster.
        for (int i = 0; i < infectedCount && i < roster.size(); i++) {
            teams.put(roster.get(i), Team.INFECTED);
            // Offline players are still marked infected but receive no title.
            Player p = Bukkit.getPlayer(roster.get(i));
            if (p != null) {
                p.sendTitle(Team.INFECTED.getColor() + "Infected!",
                        "§7Convert all survivors", 10, 60, 10);
            }
        }
    }

    /** Tint each player's leather armor with their team color. */
    private void applyTeamArmor() {
        for (Map.Entry<UUID, Team> e : teams.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            if (p == null) continue;
            Color c = e.getValue().getRgb();
            ItemStack helm = colored(Material.LEATHER_HELMET, c);
            ItemStack chest = colored(Material.LEATHER_CHESTPLATE, c);
            ItemStack legs = colored(Material.LEATHER_LEGGINGS, c);
            ItemStack boots = colored(Material.LEATHER_BOOTS, c);
            p.getInventory().setHelmet(helm);
            p.getInventory().setChestplate(chest);
            p.getInventory().setLeggings(legs);
            p.getInventory().setBoots(boots);
        }
    }

    private ItemStack colored(Material m, Color color) {
        ItemStack item = new ItemStack(m);
        // Items whose meta is not leather armor meta are returned uncolored.
        if (item.getItemMeta() instanceof LeatherArmorMeta meta) {
            meta.setColor(color);
            meta.setUnbreakable(true);
            item.setItemMeta(meta);
        }
        return item;
    }

    // =================================================================
    // PER-SECOND TICK
    // =================================================================

    /**
     * Per-second update of score, KOTH zone, objective state and the boss bar.
     */
    public void tick(BossBar modeBar) {
        // DUEL, WAVES, BOSS_RUSH and LAST_STAND fall through to the timer-only bar.
        switch (mode) {
            case KOTH        -> tickKoth(modeBar);
            case TDM         -> tickTdm(modeBar);
            case FFA         -> tickFfa(modeBar);
            case INFECTED    -> tickInfected(modeBar);
            default          -> tickGeneric(modeBar);
        }
    }

    private void tickKoth(BossBar bar) {
        Location center = session.getArena().getCenter();
        if (center == null) return;
        // Must match the ring drawn by renderKothZone. The squared comparison (25) avoids a square
        // root per player.
        double radius = 5.0;
        // Only the majority side scores on a tick; equal counts, including an empty zone, award
        // nothing.
        int redIn = 0, blueIn = 0;
        for (UUID uuid : session.getAlive()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || p.isDead()) continue;
            if (p.getLocation().distanceSquared(center) <= radius * radius) {
                Team t = getTeam(uuid);
                if (t == Team.RED) redIn++;
                else if (t == Team.BLUE) blueIn++;
            }
        }
        // Award hold ticks to the team with more players in the zone
        if (redIn > blueIn) { kothRedHold++; redScore++; }
        else if (blueIn > redIn) { kothBlueHold++; blueScore++; }

        // Zone visualizer — particle ring whose color shows who owns the spot.
        // Pushes out to the same radius used by the hold check.
        renderKothZone(center, radius, redIn, blueIn);

        if (bar != null) {
            bar.setTitle("§4Red §f" + redScore + "  §6vs  §1Blue §f" + blueScore + "  §7| Hold the center");
            int target = 200;
            // Example: a lead of 50 of 200 gives 0.25. The value is capped at 1.0 because BossBar
            // progress must stay within 0..1.
            double leadProg = Math.min(1.0, (double) Math.max(redScore, blueScore) / target);
            bar.setProgress(leadProg);
            bar.setColor(redScore > blueScore ? BarColor.RED
                       : blueScore > redScore ? BarColor.BLUE : BarColor.WHITE);
        }
        // First side to 200 hold-points wins
        if (Math.max(redScore, blueScore) >= 200) {
            // Only one side can score per tick, so the scores are never equal when 200 is first
            // reached.
            session.declareTeamWin(redScore > blueScore ? Team.RED : Team.BLUE);
        }
    }

    /**
     * Particle ring around the KOTH capture point. Color reflects who's
     * standing in the zone right now: yellow when both teams are present
     * (contested), otherwise red or blue for the team with more players,
     * white when nobody holds it.
     */
    private void renderKothZone(Location center, double radius, int redIn, int blueIn) {
        Color color;
        // Contested is checked first, so the ring is yellow even when one side outnumbers the
        // other.
        if (redIn > 0 && blueIn > 0) color = Color.YELLOW;
        else if (redIn > blueIn) color = Color.RED;
        else if (blueIn > redIn) color = Color.BLUE;
        else color = Color.WHITE;
        Particle.DustOptions dust = new Particle.DustOptions(color, 1.4f);
        // 32 points make an angle step of 2π/32, about 11.25°. The ring sits 0.1 above the
        // center's Y.
        int points = 32;
        for (int i = 0; i < points; i++) {
            double a = (Math.PI * 2 / points) * i;
            double x = Math.cos(a) * radius;
            double z = Math.sin(a) * radius;
            center.getWorld().spawnParticle(Particle.DUST,
                    center.getX() + x, center.getY() + 0.1, center.getZ() + z,
                    1, dust);
        }
    }

    private void tickTdm(BossBar bar) {
        if (bar != null) {
            int target = 30;
            bar.setTitle("§4Red §f" + redScore + "  §6vs  §1Blue §f" + blueScore + "  §7| First to " + target);
            // Team scores come only from onKill one at a time, so the first side to reach 30 is
            // strictly ahead.
            bar.setProgress(Math.min(1.0, (double) Math.max(redScore, blueScore) / target));
            bar.setColor(redScore > blueScore ? BarColor.RED : blueScore > redScore ? BarColor.BLUE : BarColor.WHITE);
        }
        if (Math.max(redScore, blueScore) >= 30) {
            session.declareTeamWin(redScore > blueScore ? Team.RED : Team.BLUE);
        }
    }

    private void tickFfa(BossBar bar) {
        // Find leader
        UUID top = null;
        // Starting at 0 leaves the leader null until someone scores. Strict > keeps the earlier
        // player on ties.
        int topKills = 0;
        for (UUID uuid : session.getPlayers()) {
            int k = session.getKills(uuid);
            if (k > topKills) { topKills = k; top = uuid; }
        }
        if (bar != null) {
            int target = 25;
            String name = top != null ? Bukkit.getOfflinePlayer(top).getName() : "—";
            bar.setTitle("§eFFA §7| §fLeader: §a" + name + " §7(" + topKills + "/" + target + ")");
            bar.setProgress(Math.min(1.0, (double) topKills / target));
        }
        // top is non-null here, because reaching 25 requires a recorded leader.
        if (topKills >= 25) {
            session.declareWinner(top);
        }
    }

    private void tickInfected(BossBar bar) {
        int survivors = 0, infected = 0;
        for (UUID uuid : session.getAlive()) {
            Team t = getTeam(uuid);
            if (t == Team.SURVIVOR) survivors++;
            else if (t == Team.INFECTED) infected++;
        }
        if (bar != null) {
            bar.setTitle("§aSurvivors §f" + survivors + "  §5vs  §dInfected §f" + infected);
            // The floor of 1 avoids division by zero with no one alive. For example, 3 survivors
            // and 1 infected give 0.75.
            int total = Math.max(survivors + infected, 1);
            bar.setProgress((double) survivors / total);
            bar.setColor(BarColor.GREEN);
        }
        // Win condition: all survivors converted
        if (survivors == 0 && infected > 0) {
            session.declareTeamWin(Team.INFECTED);
        }
        // If time runs out, survivors win
        // (handled by onTimeUp)
    }

    private void tickGeneric(BossBar bar) {
        // Honor the timer for other modes with a fixed time limit (e.g. DUEL).
        // Sets the bossbar title to "Mode | Time left" and progress to remaining/full.
        if (bar == null) return;
        if (timeLimit <= 0) return;
        // Clamped so the bar shows 00:00 and zero progress after expiry.
        int remaining = timeLimit - session.getTimeElapsed();
        if (remaining < 0) remaining = 0;
        bar.setTitle("§e" + mode.getDisplay() + " §7| §fTime: §a" + formatTime(remaining));
        bar.setProgress(Math.max(0, Math.min(1.0, remaining / (double) timeLimit)));
    }

    /**
     * Checks the time limit. Returns true if the mode declared a verdict
     * and the session should end.
     */
    public boolean onTimeUp() {
        if (timeLimit <= 0) return false;
        if (session.getTimeElapsed() < timeLimit) return false;

        // Modes with highest-score winner by default
        switch (mode) {
            case FFA, DUEL -> {
                UUID top = null;
                // Starting at -1 lets a player with zero kills win. top stays null only when there
                // are no players.
                int topKills = -1;
                for (UUID uuid : session.getPlayers()) {
                    int k = session.getKills(uuid);
                    if (k > topKills) { topKills = k; top = uuid; }
                }
                session.declareWinner(top);
            }
            case KOTH, TDM -> {
                // Ties go to Red.
                session.declareTeamWin(redScore >= blueScore ? Team.RED : Team.BLUE);
            }
            case INFECTED -> {
                session.declareTeamWin(Team.SURVIVOR);
            }
            // Other modes return false even when a limit is set.
            default -> { return false; }
        }
        return true;
    }

    // =================================================================
    // EVENT HOOKS
    // =================================================================

    /** Called whenever a kill is registered. */
    public void onKill(Player killer, Player victim) {
        if (killer == null) return;
        // Kills after ENDING add no streak, bonus or team score.
        if (session.getState() == GameSession.State.ENDING) return;
        UUID killerId = killer.getUniqueId();
        killStreak.merge(killerId, 1, Integer::sum);
        // Bonuses are paid at exactly 3 (50) and exactly 5 (150), and then on every kill from 10
        // on (400 each). Kills 4 and 6–9 pay nothing extra.
        int streak = killStreak.get(killerId);

        // Streak bonuses (small but flavorful)
        if (streak == 3) {
            killer.sendMessage("§6§lKILLSTREAK §7| §e+50 bonus");
            session.getPoints().addPoints(killer, 50, "Streak");
            killer.playSound(killer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, SoundCategory.MASTER, 0.7f, 1.4f);
        } else if (streak == 5) {
            killer.sendMessage("§6§lRAMPAGE §7| §e+150 bonus");
            session.getPoints().addPoints(killer, 150, "Rampage");
            killer.playSound(killer.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, SoundCategory.MASTER, 0.5f, 1.5f);
        } else if (streak >= 10) {
            killer.sendMessage("§6§lUNSTOPPABLE §7| §e+400 bonus");
            session.getPoints().addPoints(killer, 400, "Unstoppable");
        }

        // Team score
        if (mode.hasTeams()) {
            Team kt = getTeam(killerId);
            // Only modes with the teams flag (TDM) count kills toward team score; KOTH scores only
            // from the zone.
            if (kt == Team.RED) redScore++;
            else if (kt == Team.BLUE) blueScore++;
        }
    }

    /** Called whenever a player dies. */
    public void onDeath(Player victim, Player killer) {
        if (victim == null) return;
        // Any death resets the streak, in every mode.
        killStreak.put(victim.getUniqueId(), 0);

        // Mode-specific death logic
        if (mode.isInfected() && killer != null) {
            Team vt = getTeam(victim.getUniqueId());
            Team kt = getTeam(killer.getUniqueId());
            // Only a survivor killed by an infected player converts, and the conversion lasts for
            // the rest of the match.
            if (vt == Team.SURVIVOR && kt == Team.INFECTED) {
                // Convert victim to infected
                teams.put(victim.getUniqueId(), Team.INFECTED);
                victim.sendTitle("§5Infected!", "§7Convert the survivors", 10, 50, 10);
                killer.sendMessage("§a+ Converted " + victim.getName() + "!");
            }
        }
    }

    private String formatTime(int seconds) {
        // Minutes do not wrap into hours: 125 gives "02:05" and 6000 gives "100:00".
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%02d:%02d", m, s);
    }
}
