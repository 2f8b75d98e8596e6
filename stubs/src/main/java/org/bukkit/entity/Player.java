// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean performCommand(String command);
    void sendTitle(String title, String subtitle);
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    int getFoodLevel();
    void setFoodLevel(int level);
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch);
    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data);
    Spigot spigot();

    class Spigot {
        public void respawn() { throw new UnsupportedOperationException("Not supported yet."); }
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException("Not supported yet."); }
    }
}
