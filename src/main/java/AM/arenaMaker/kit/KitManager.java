/*
 * Keeps kits in memory keyed by lowercase id, backed by kits.yml in the plugin's data folder. The
 * constructor copies a bundled kits.yml if none exists, loads it, then adds three starter kits
 * when nothing was loaded. Create and delete rewrite the whole file right away, and lookups
 * lowercase their argument, so ids are case-insensitive.
 */
package AM.arenaMaker.kit;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class KitManager {

    private final ArenaMaker plugin;
    /**
     * Keys are always lowercase; load passes the original YAML key to Kit.load but stores it
     * lowercased.
     */
    private final Map<String, Kit> kits;
    private final File file;
    private FileConfiguration data;

    public KitManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.kits = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "kits.yml");
        if (!file.exists()) {
            // Bukkit throws IllegalArgumentException when the jar has no bundled kits.yml; it is
            // ignored and load then starts empty.
            try { plugin.saveResource("kits.yml", false); } catch (IllegalArgumentException ignored) {}
        }
        load();
        createDefaults();
    }

    public Kit create(String id) {
        // A duplicate id, in any letter case, returns null and saves nothing.
        if (kits.containsKey(id.toLowerCase())) return null;
        Kit kit = new Kit(id.toLowerCase());
        kits.put(id.toLowerCase(), kit);
        save();
        return kit;
    }

    public Kit createFromPlayer(String id, Player player) {
        Kit kit = create(id);
        if (kit == null) return null;
        kit.loadFromPlayer(player);
        // Saved a second time because create already wrote the kit before the player's contents
        // were copied in.
        save();
        return kit;
    }

    public Kit get(String id) { return kits.get(id.toLowerCase()); }
    public boolean exists(String id) { return kits.containsKey(id.toLowerCase()); }

    public boolean delete(String id) {
        if (kits.remove(id.toLowerCase()) == null) return false;
        save();
        return true;
    }

    public Collection<Kit> getAll() { return kits.values(); }
    public int count() { return kits.size(); }

    public void load() {
        // Clearing first means a reload drops kits removed from the file.
        kits.clear();
        if (!file.exists()) { data = new YamlConfiguration(); return; }
        data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("kits");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection kitSection = section.getConfigurationSection(key);
            if (kitSection != null) {
                Kit kit = Kit.load(key, kitSection);
                kits.put(key.toLowerCase(), kit);
            }
        }
    }

    public void save() {
        // A fresh configuration is built so deleted kits vanish from the file; anything outside
        // the "kits" section is not kept.
        data = new YamlConfiguration();
        for (Kit kit : kits.values()) {
            ConfigurationSection section = data.createSection("kits." + kit.getId());
            kit.save(section);
        }
        try { data.save(file); } catch (IOException e) {
            plugin.getLogger().severe("Failed to save kits: " + e.getMessage());
        }
    }

    private void createDefaults() {
        // Only an empty kit set, e.g. a missing or empty file, gets the starter kits, which are
        // then written out.
        if (kits.isEmpty()) {
            Kit pvp = new Kit("pvp");
            pvp.setName("PvP Kit");
            pvp.setIcon("DIAMOND_SWORD");
            kits.put("pvp", pvp);

            Kit archer = new Kit("archer");
            archer.setName("Archer Kit");
            archer.setIcon("BOW");
            kits.put("archer", archer);

            Kit tank = new Kit("tank");
            tank.setName("Tank Kit");
            tank.setIcon("DIAMOND_CHESTPLATE");
            kits.put("tank", tank);

            save();
        }
    }
}
