// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private final String deathMessage;
    private boolean keepLevel;
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        super(player, drops, droppedExp);
        this.deathMessage = deathMessage;
    }

    @Override public Player getEntity() { return (Player) entity; }
    public String getDeathMessage() { return deathMessage; }
    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean keepLevel) { this.keepLevel = keepLevel; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }
}
