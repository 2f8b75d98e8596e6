// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void setTitle(String title);
    void setColor(BarColor color);
    void setProgress(double progress);
    void addPlayer(Player player);
    void removePlayer(Player player);
    void removeAll();
}
