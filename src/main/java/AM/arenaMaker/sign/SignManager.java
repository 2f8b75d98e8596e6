/*
 * Keeps the registry of arena signs keyed by world:x:y:z, saves it to signs.yml in the plugin data
 * folder, and handles sign editing, right-clicking and breaking. The constructor loads the file,
 * registers the listeners and starts a repeating task. That task drops signs whose block is gone
 * and redraws the rest with each arena's queue size and busy state. Creating a sign from typed
 * text requires arena.admin, cancels the edit and builds the sign on the next tick. Every create
 * and every successful remove rewrites the whole file.
 */
package AM.arenaMaker.sign;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class SignManager implements Listener {

    private final ArenaMaker plugin;
    /**
     * Keyed by ArenaSign.getKey; get and remove must build the same string for their lookups to
     * match.
     */
    private final Map<String, ArenaSign> signs;
    private final File file;
    /**
     * Rebuilt from scratch on each save, so it mirrors the registry rather than accumulating old
     * entries.
     */
    private FileConfiguration data;

    public SignManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.signs = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "signs.yml");
        // Loads before the timer starts, so the first redraw already sees the saved signs.
        load();
        
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        
        // The first run comes after 100 ticks and then every 100 ticks, on the main server thread.
        new BukkitRunnable() {
            @Override
            public void run() {
                updateAllSigns();
            }
        }.runTaskTimer(plugin, 100L, 100L);
    }

    /**
     * Registers and saves before drawing. If the arena id is unknown, nothing is drawn and the
     * block keeps its text until a later update finds the arena. The arena counts as busy if
     * either the duel or the game manager reports it in use.
     */
    public ArenaSign create(Location location, String arenaId, ArenaSign.Type type) {
        ArenaSign sign = new ArenaSign(location, arenaId, type);
        signs.put(sign.getKey(), sign);
        save();
        
        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena != null) {
            int queueSize = plugin.getQueueManager().getQueueSize(arenaId);
            sign.update(arena, plugin.getDuelManager().isArenaBusy(arenaId)
                    || plugin.getGameManager().isArenaBusy(arenaId), queueSize);
        }
        
        return sign;
    }

    public ArenaSign createLeaderboard(Location location, String topType, int startPos) {
        // Ranking signs use the arena id none and are drawn with a null arena, because their
        // content comes from the rankings.
        ArenaSign sign = new ArenaSign(location, "none", ArenaSign.Type.LEADERBOARD);
        sign.setTopConfig(startPos, topType);
        signs.put(sign.getKey(), sign);
        save();
        
        sign.update(null, false, 0);
        return sign;
    }

    public ArenaSign createTopSign(Location location, String topType, int position) {
        ArenaSign sign = new ArenaSign(location, "none", ArenaSign.Type.TOP);
        sign.setTopConfig(position, topType);
        signs.put(sign.getKey(), sign);
        save();
        
        sign.update(null, false, 0);
        return sign;
    }

    /**
     * Builds the same world:x:y:z key as ArenaSign.getKey; the location must have a world.
     */
    public ArenaSign get(Location location) {
        String key = location.getWorld().getName() + ":" + location.getBlockX() + ":" 
            + location.getBlockY() + ":" + location.getBlockZ();
        return signs.get(key);
    }

    public boolean remove(Location location) {
        String key = location.getWorld().getName() + ":" + location.getBlockX() + ":" 
            + location.getBlockY() + ":" + location.getBlockZ();
        
        // The file is rewritten only when an entry was actually removed.
        ArenaSign removed = signs.remove(key);
        if (removed == null) return false;
        
        save();
        return true;
    }

    public void updateAllSigns() {
        // Drops signs whose world is unloaded or whose block is no longer a sign. This changes
        // only the in-memory map; the file still lists them until the next save.
        signs.values().removeIf(s -> !s.isValid());
        
        for (ArenaSign sign : signs.values()) {
            if (sign.getType() == ArenaSign.Type.LEADERBOARD 
                    || sign.getType() == ArenaSign.Type.TOP) {
                sign.update(null, false, 0);
            } else {
                // Arena signs whose arena no longer exists are skipped and keep their last text.
                Arena arena = plugin.getArenaManager().get(sign.getArenaId());
                if (arena != null) {
                    int queueSize = plugin.getQueueManager().getQueueSize(sign.getArenaId());
                    boolean busy = plugin.getDuelManager().isArenaBusy(sign.getArenaId()) 
                        || plugin.getGameManager().isArenaBusy(sign.getArenaId());
                    sign.update(arena, busy, queueSize);
                }
            }
        }
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        String line0 = event.getLine(0);
        if (line0 == null) return;
        
        String type = line0.toLowerCase();
        Player player = event.getPlayer();
        
        // Any first line other than the arena kinds, [top] or [leaderboard] reaches the return
        // below and leaves the edit untouched.
        if (!type.equals("[arena]") && !type.equals("[queue]") && !type.equals("[stats]") && !type.equals("[info]")) {
            if (type.equals("[top]") || type.equals("[leaderboard]")) {
                if (!player.hasPermission("arena.admin")) {
                    Msg.error(player, "No permission to create leaderboard signs.");
                    return;
                }
                
                String topType = event.getLine(1);
                if (topType == null || topType.isEmpty()) {
                    topType = "elo";
                } else {
                    topType = topType.toLowerCase();
                }
                
                int position = 1;
                String posLine = event.getLine(2);
                if (posLine != null && !posLine.isEmpty()) {
                    try {
                        position = Integer.parseInt(posLine);
                    } catch (NumberFormatException e) {
                        position = 1;
                    }
                }
                
                // Cancelling discards the typed text. The sign is created on the next tick, after
                // the event finishes, so the plugin's own lines are what the block shows.
                event.setCancelled(true);
                
                final String finalType = topType;
                final int finalPos = position;
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // [leaderboard] shows two ranks starting at the given position; [top]
                        // shows only that rank.
                        if (type.equals("[leaderboard]")) {
                            createLeaderboard(event.getBlock().getLocation(), finalType, finalPos);
                            Msg.success(player, "Created leaderboard sign for " + finalType);
                        } else {
                            createTopSign(event.getBlock().getLocation(), finalType, finalPos);
                            Msg.success(player, "Created top #" + finalPos + " sign for " + finalType);
                        }
                    }
                }.runTask(plugin);
            }
            return;
        }
        
        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission to create arena signs.");
            return;
        }
        
        // Validation happens before the event is cancelled, so on failure the player sees an error
        // and the sign keeps the typed text.
        String arenaId = event.getLine(1);
        if (arenaId == null || arenaId.isEmpty()) {
            Msg.error(player, "Specify arena name on line 2.");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena == null) {
            Msg.error(player, "Arena not found: " + arenaId);
            return;
        }
        
        // [arena] maps to JOIN through the default branch.
        ArenaSign.Type signType;
        switch (type) {
            case "[queue]": signType = ArenaSign.Type.QUEUE; break;
            case "[stats]": signType = ArenaSign.Type.STATS; break;
            case "[info]": signType = ArenaSign.Type.INFO; break;
            default: signType = ArenaSign.Type.JOIN; break;
        }
        
        final ArenaSign.Type resolvedType = signType;
        event.setCancelled(true);
        
        new BukkitRunnable() {
            @Override
            public void run() {
                create(event.getBlock().getLocation(), arenaId, resolvedType);
                // The arena was looked up when the event fired, so the message uses that object's
                // name.
                Msg.success(player, "Created " + resolvedType.name().toLowerCase() + " sign for " + arena.getName());
            }
        }.runTask(plugin);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block are handled; every other action passes through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        
        Block block = event.getClickedBlock();
        if (block == null || !(block.getState() instanceof Sign)) return;
        
        ArenaSign arenaSign = get(block.getLocation());
        if (arenaSign == null) return;
        
        // Cancelled once the block is a registered sign, so the default interaction with the sign
        // does not also run.
        event.setCancelled(true);
        
        Player player = event.getPlayer();
        
        if (arenaSign.getType() == ArenaSign.Type.LEADERBOARD 
                || arenaSign.getType() == ArenaSign.Type.TOP) {
            // Ranking signs open the leaderboard view for their own ranking key.
            plugin.getStatsGUI().openLeaderboard(player, arenaSign.getTopType());
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(arenaSign.getArenaId());
        if (arena == null) {
            Msg.error(player, "Arena no longer exists.");
            return;
        }
        
        // JOIN and QUEUE share the same checks. A player already in a duel match or a game is
        // refused, as is an arena that either manager reports busy, before the player is queued.
        switch (arenaSign.getType()) {
            case JOIN:
            case QUEUE:
                if (plugin.getDuelManager().isInMatch(player.getUniqueId())) {
                    Msg.error(player, "You're already in a match.");
                    return;
                }
                
                if (plugin.getGameManager().isInGame(player.getUniqueId())) {
                    Msg.error(player, "You're already in a game.");
                    return;
                }
                
                boolean busy = plugin.getDuelManager().isArenaBusy(arena.getId()) 
                    || plugin.getGameManager().isArenaBusy(arena.getId());
                
                if (busy) {
                    Msg.error(player, "Arena is currently in use.");
                    return;
                }
                
                plugin.getQueueManager().addToQueue(player, arena);
                break;
                
            case STATS:
                plugin.getStatsGUI().open(player);
                break;
                
            case INFO:
                // Runs the info command as the player, so it is subject to that player's
                // permissions.
                player.performCommand("arena info " + arena.getId());
                break;
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        // Every block break is looked up by location, and unregistered blocks return at once.
        ArenaSign arenaSign = get(event.getBlock().getLocation());
        if (arenaSign == null) return;
        
        Player player = event.getPlayer();
        
        // Without arena.admin the break is cancelled. For admins the block breaks normally, and
        // the registration is removed and saved.
        if (!player.hasPermission("arena.admin")) {
            event.setCancelled(true);
            Msg.error(player, "No permission to break arena signs.");
            return;
        }
        
        remove(event.getBlock().getLocation());
        Msg.send(player, "Arena sign removed.");
    }

    /**
     * Clears the registry first so a reload does not keep stale entries. A missing file gives an
     * empty configuration and no signs.
     */
    public void load() {
        signs.clear();
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }
        
        data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("signs");
        if (section == null) return;
        
        // Section names are ignored and each sign is re-keyed from its location. Signs whose world
        // is not loaded or whose block is no longer a sign are dropped, and they disappear from
        // the file at the next save.
        for (String signKey : section.getKeys(false)) {
            ConfigurationSection signSection = section.getConfigurationSection(signKey);
            if (signSection != null) {
                ArenaSign sign = ArenaSign.load(signSection);
                if (sign != null && sign.isValid()) {
                    signs.put(sign.getKey(), sign);
                }
            }
        }
    }

    public void save() {
        // Starts from an empty configuration so removed signs vanish. Entries are numbered sign_0,
        // sign_1 and so on in map iteration order, so one sign's number can change between saves.
        data = new YamlConfiguration();
        int i = 0;
        
        for (ArenaSign sign : signs.values()) {
            ConfigurationSection section = data.createSection("signs.sign_" + i++);
            sign.save(section);
        }
        
        try {
            // A write failure is only logged, and the in-memory registry stays as it is.
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save signs: " + e.getMessage());
        }
    }
}
