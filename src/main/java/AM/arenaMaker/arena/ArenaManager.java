package AM.arenaMaker.arena;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.hook.WGHook;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ArenaManager {

    private final ArenaMaker plugin;
    /**
     * Keys are always lower-case ids, so every lookup below is case-insensitive. Insertion order
     * is kept, so lists and menus show arenas in the order they were created.
     */
    private final Map<String, Arena> arenas;
    private final File file;
    private FileConfiguration data;

    public ArenaManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.arenas = new LinkedHashMap<>();
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
        load();
    }

    public Arena create(String id) {
        // Returns null on a duplicate id. A new arena is written to disk at once.
        if (arenas.containsKey(id.toLowerCase())) return null;
        // New arenas take the global default mode and max wave from the admin menu's settings.
        Arena arena = new Arena(id.toLowerCase(),
                GameMode.fromName(plugin.getConfig().getString("game.default-mode", "WAVES")));
        arena.setMaxWaves(plugin.getConfig().getInt("wave.max-wave", 0));
        arenas.put(id.toLowerCase(), arena);
        save();
        return arena;
    }

    /**
     * Throws on a null id because of toLowerCase.
     */
    public Arena get(String id) { return arenas.get(id.toLowerCase()); }

    /**
     * Also frees the arena's WorldGuard region, when it has bounds.
     */
    public boolean delete(String id) {
        Arena arena = arenas.remove(id.toLowerCase());
        if (arena == null) return false;
        if (arena.getPos1() != null) {
            plugin.getWGHook().removeRegion(regionId(arena), arena.getPos1().getWorld());
        }
        save();
        return true;
    }

    /**
     * A live view of the map values, so later changes to the arenas show through.
     */
    public Collection<Arena> getAll() { return arenas.values(); }
    public int count() { return arenas.size(); }

    /**
     * The one place bounds are stored, whether they come from a WorldEdit selection or from
     * maker mode (which passes the corner it keeps). Once both corners are set and WorldGuard is
     * present, the arena's region is created or replaced, with PvP allowed when the mode has PvP
     * or the arena's override is on. Returns the region id, or null when no region was made.
     */
    public String setBounds(Arena arena, Location pos1, Location pos2) {
        arena.setPos1(pos1);
        arena.setPos2(pos2);
        save();
        if (pos1 == null || pos2 == null) return null;
        WGHook wg = plugin.getWGHook();
        String region = wg.createRegion(regionId(arena), pos1, pos2);
        if (region != null) {
            wg.updateRegionFlags(region, pos1.getWorld(),
                    arena.getGameMode().isPvpEnabled() || arena.isPvpOverride());
        }
        return region;
    }

    /**
     * WorldGuard region ids allow letters, digits and a few signs, so anything else in an arena id
     * becomes an underscore.
     */
    public String regionId(Arena arena) {
        return "arena_" + arena.getId().replaceAll("[^A-Za-z0-9_\\-]", "_");
    }

    public void load() {
        arenas.clear();
        if (!file.exists()) { data = new YamlConfiguration(); return; }
        data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("arenas");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection arenaSection = section.getConfigurationSection(key);
            if (arenaSection != null) {
                arenas.put(key.toLowerCase(), Arena.load(key.toLowerCase(), arenaSection));
            }
        }
    }

    public void save() {
        // Rebuilds the whole file from the map, as KitManager and ShopManager do.
        data = new YamlConfiguration();
        for (Arena arena : arenas.values()) {
            arena.save(data.createSection("arenas." + arena.getId()));
        }
        // A failed write is only logged, and the in-memory arenas stay as they are.
        try { data.save(file); } catch (IOException e) {
            plugin.getLogger().severe("Failed to save arenas: " + e.getMessage());
        }
    }
}
