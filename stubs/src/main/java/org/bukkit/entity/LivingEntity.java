// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
    AttributeInstance getAttribute(Attribute attribute);
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
    void setNoDamageTicks(int ticks);
    Player getKiller();
    void setRemoveWhenFarAway(boolean remove);
    Collection<PotionEffect> getActivePotionEffects();
    boolean addPotionEffect(PotionEffect effect);
    void removePotionEffect(PotionEffectType type);
}
