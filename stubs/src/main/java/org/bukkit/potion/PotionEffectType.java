// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Registers 26 effect types, each an anonymous subclass keyed by minecraft: plus its lowercased
 * name. Effects that Bukkit also defines, such as LUCK, CONDUIT_POWER or DARKNESS, are absent, so
 * getByName gives null for them here.
 */
public abstract class PotionEffectType implements Keyed {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = register("SPEED");
    public static final PotionEffectType SLOWNESS = register("SLOWNESS");
    public static final PotionEffectType HASTE = register("HASTE");
    public static final PotionEffectType MINING_FATIGUE = register("MINING_FATIGUE");
    public static final PotionEffectType STRENGTH = register("STRENGTH");
    public static final PotionEffectType INSTANT_HEALTH = register("INSTANT_HEALTH");
    public static final PotionEffectType INSTANT_DAMAGE = register("INSTANT_DAMAGE");
    public static final PotionEffectType JUMP_BOOST = register("JUMP_BOOST");
    public static final PotionEffectType NAUSEA = register("NAUSEA");
    public static final PotionEffectType REGENERATION = register("REGENERATION");
    public static final PotionEffectType RESISTANCE = register("RESISTANCE");
    public static final PotionEffectType FIRE_RESISTANCE = register("FIRE_RESISTANCE");
    public static final PotionEffectType WATER_BREATHING = register("WATER_BREATHING");
    public static final PotionEffectType INVISIBILITY = register("INVISIBILITY");
    public static final PotionEffectType BLINDNESS = register("BLINDNESS");
    public static final PotionEffectType NIGHT_VISION = register("NIGHT_VISION");
    public static final PotionEffectType HUNGER = register("HUNGER");
    public static final PotionEffectType WEAKNESS = register("WEAKNESS");
    public static final PotionEffectType POISON = register("POISON");
    public static final PotionEffectType WITHER = register("WITHER");
    public static final PotionEffectType HEALTH_BOOST = register("HEALTH_BOOST");
    public static final PotionEffectType ABSORPTION = register("ABSORPTION");
    public static final PotionEffectType SATURATION = register("SATURATION");
    public static final PotionEffectType GLOWING = register("GLOWING");
    public static final PotionEffectType LEVITATION = register("LEVITATION");
    public static final PotionEffectType SLOW_FALLING = register("SLOW_FALLING");

    private static PotionEffectType register(String name) {
        PotionEffectType t = new PotionEffectType() {
            private final NamespacedKey key = NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT));
            @Override public NamespacedKey getKey() { return key; }
            @Override public String getName() { return name; }
            @Override public String toString() { return "PotionEffectType[" + key + "]"; }
        };
        BY_NAME.put(name, t);
        return t;
    }

    public abstract String getName();

    // Accepts the constant name in any case, or its key ("speed", "minecraft:speed").
    public static PotionEffectType getByName(String name) {
        if (name == null) return null;
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        return BY_NAME.get(n);
    }
}
