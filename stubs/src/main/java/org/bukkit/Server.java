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
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Player getPlayer(UUID id);
    Player getPlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    Collection<? extends Player> getOnlinePlayers();
    World getWorld(String name);
    Entity getEntity(UUID id);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ServicesManager getServicesManager();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String line);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);
    BlockData createBlockData(Material material);
}
