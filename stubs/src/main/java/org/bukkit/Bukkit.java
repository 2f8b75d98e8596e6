// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * Each setServer call in this stub replaces the server, whereas Bukkit's setServer throws
     * UnsupportedOperationException once a server is already set.
     */
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** The stand-in server sets itself here on every start, so each start replaces the last. */
    public static void setServer(Server s) { server = s; }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ServicesManager getServicesManager() { return server.getServicesManager(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return server.createBossBar(title, color, style, flags); }
    public static BlockData createBlockData(Material material) { return server.createBlockData(material); }
}
