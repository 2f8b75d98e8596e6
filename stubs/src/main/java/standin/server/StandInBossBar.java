// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

final class StandInBossBar implements BossBar {
    String title;
    BarColor color;
    double progress = 1.0;
    /**
     * Only records the viewers; unlike a real server, the bar is never shown to these players.
     */
    final List<Player> players = new ArrayList<>();

    StandInBossBar(String title, BarColor color) {
        this.title = title;
        this.color = color;
    }

    @Override public void setTitle(String title) { this.title = title; }
    @Override public void setColor(BarColor color) { this.color = color; }
    @Override public void removePlayer(Player player) { players.remove(player); }
    @Override public void removeAll() { players.clear(); }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    @Override
    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }
}
