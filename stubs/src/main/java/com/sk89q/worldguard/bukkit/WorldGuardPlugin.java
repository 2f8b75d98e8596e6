// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.bukkit;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/** The plug-in named "WorldGuard"; its regions live in WorldGuard.getInstance() and are kept in regions.yml. */
public class WorldGuardPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        // Regions are read from one regions.yml in this plug-in's folder, with only their corners
        // and the pvp flag; WorldGuard itself keeps a file per world with priority, owners,
        // members and all flags.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "regions.yml"));
        for (String worldName : data.getKeys(false)) {
            World world = Bukkit.getWorld(worldName);
            // Regions of a world that is not loaded yet are skipped for good here, where
            // WorldGuard would load them when that world loads.
            if (world == null) continue;
            ConfigurationSection regions = data.getConfigurationSection(worldName);
            RegionManager manager = manager(world);
            for (String id : regions.getKeys(false)) {
                ConfigurationSection r = regions.getConfigurationSection(id);
                ProtectedRegion region = new ProtectedCuboidRegion(id, point(r.getString("min")), point(r.getString("max")));
                String pvp = r.getString("pvp");
                if (pvp != null) region.setFlag(Flags.PVP, StateFlag.State.valueOf(pvp));
                manager.addRegion(region);
            }
        }
    }

    @Override
    public void onDisable() {
        YamlConfiguration data = new YamlConfiguration();
        WorldGuard.getInstance().getPlatform().getRegionContainer().forEach((worldName, manager) -> {
            for (ProtectedRegion region : manager.getRegions().values()) {
                String path = worldName + "." + region.getId() + ".";
                data.set(path + "min", text(region.getMinimumPoint()));
                data.set(path + "max", text(region.getMaximumPoint()));
                StateFlag.State pvp = region.getFlag(Flags.PVP);
                if (pvp != null) data.set(path + "pvp", pvp.name());
            }
        });
        try {
            data.save(new File(getDataFolder(), "regions.yml"));
        } catch (IOException e) {
            getLogger().warning("Could not save regions.yml: " + e.getMessage());
        }
    }

    private static RegionManager manager(World world) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
    }

    private static String text(BlockVector3 v) {
        return v.getBlockX() + "," + v.getBlockY() + "," + v.getBlockZ();
    }

    private static BlockVector3 point(String text) {
        String[] p = text.split(",");
        return BlockVector3.at(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }
}
