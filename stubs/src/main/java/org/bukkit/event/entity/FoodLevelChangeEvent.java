// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;

public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private int level;
    private boolean cancel;

    public FoodLevelChangeEvent(HumanEntity what, int level) {
        super(what);
        this.level = level;
    }

    @Override public HumanEntity getEntity() { return (HumanEntity) entity; }
    public int getFoodLevel() { return level; }
    public void setFoodLevel(int level) { this.level = Math.max(0, Math.min(20, level)); }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
