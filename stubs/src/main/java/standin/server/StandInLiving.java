// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Health, attributes, effects and the damage/death path shared by players and mobs. */
abstract class StandInLiving extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttribute> attributes = new EnumMap<>(Attribute.class);
    final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    double health;
    int noDamageTicks;
    Player killer;
    boolean removeWhenFarAway = true;

    StandInLiving(StandInWorld world, UUID uuid, EntityType type, Location location) {
        super(world, uuid, type, location);
        double[] base = baseValues(type);
        for (Attribute a : Attribute.values()) {
            int i = switch (a) { case GENERIC_MAX_HEALTH -> 0; case GENERIC_ATTACK_DAMAGE -> 1; default -> 2; };
            attributes.put(a, new StandInAttribute(a, base[i]));
        }
        health = getMaxHealth();
    }

    /** Vanilla base max health, attack damage and movement speed of each living type. */
    private static double[] baseValues(EntityType type) {
        return switch (type) {
            case ZOMBIE -> new double[] {20, 3, 0.23};
            case SKELETON -> new double[] {20, 2, 0.25};
            case SPIDER -> new double[] {16, 2, 0.3};
            case CREEPER -> new double[] {20, 2, 0.25};
            case ENDERMAN -> new double[] {40, 7, 0.3};
            case WITCH -> new double[] {26, 2, 0.25};
            case BLAZE -> new double[] {20, 6, 0.23};
            case WITHER_SKELETON -> new double[] {20, 4, 0.25};
            case PIGLIN_BRUTE -> new double[] {50, 7, 0.35};
            case VINDICATOR -> new double[] {24, 5, 0.35};
            case RAVAGER -> new double[] {100, 12, 0.3};
            case WARDEN -> new double[] {500, 30, 0.3};
            default -> new double[] {20, 1, 0.1};
        };
    }

    @Override public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    @Override public double getHealth() { return health; }
    @Override public double getMaxHealth() { return attributes.get(Attribute.GENERIC_MAX_HEALTH).getValue(); }
    @Override public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }
    @Override public Player getKiller() { return killer; }
    @Override public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }

    /** As on a real server: outside 0..max throws, and 0 kills. */
    @Override
    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth()) {
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and " + getMaxHealth());
        }
        health = value;
        if (value == 0 && !dead) die();
    }

    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    /**
     * Fires the damage event (by an entity when a damager is given); if it stands, takes the
     * damage, notes a player attacker as killer, and dies at zero health. Returns whether it
     * stood.
     */
    boolean damage(double amount, Entity damager, DamageCause cause) {
        if (dead || removed) return false;
        EntityDamageEvent event = damager != null
                ? new EntityDamageByEntityEvent(damager, this, cause, amount)
                : new EntityDamageEvent(this, cause, amount);
        world.server.callEvent(event);
        if (event.isCancelled()) return false;
        lastCause = cause;
        if (damager instanceof Player p) killer = p;
        health = Math.max(0, health - event.getFinalDamage());
        if (health <= 0) die();
        return true;
    }

    DamageCause lastCause;

    /** Marks the entity dead, fires its death event and handles what the event leaves. */
    abstract void die();

    @Override
    void tick() {
        super.tick();
        if (noDamageTicks > 0) noDamageTicks--;
        List<PotionEffectType> ended = new ArrayList<>();
        effects.replaceAll((t, e) -> e.getDuration() < 0 ? e : new PotionEffect(t, e.getDuration() - 1, e.getAmplifier()));
        effects.forEach((t, e) -> { if (e.getDuration() == 0) ended.add(t); });
        ended.forEach(effects::remove);
    }
}
