// Stand-in for the PlaceholderAPI API (stubs/): only the members ArenaMaker calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    public boolean persist() { return false; }

    public String onRequest(OfflinePlayer player, String params) {
        return player != null && player.isOnline() ? onPlaceholderRequest(player.getPlayer(), params) : onPlaceholderRequest(null, params);
    }

    public String onPlaceholderRequest(Player player, String params) { return null; }

    /** False when PlaceholderAPI is not running or the identifier is already registered. */
    public boolean register() {
        if (!(Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin papi) || !papi.isEnabled()) return false;
        return papi.register(this);
    }
}
