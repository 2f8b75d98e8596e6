// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private final double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() { return cause; }
    /** No armour or effects reduce damage in the stand-in, so the final damage is the damage. */
    public double getFinalDamage() { return damage; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }

    public enum DamageCause { ENTITY_ATTACK, FALL }
}
