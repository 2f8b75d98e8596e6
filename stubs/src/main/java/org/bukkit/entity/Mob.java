// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);
    LivingEntity getTarget();
}
