// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * Bukkit's effect also holds ambient, particle and icon flags, which its serialize writes; this
 * stub keeps only type, duration and amplifier.
 */
public class PotionEffect implements ConfigurationSerializable {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        if (type == null) throw new IllegalArgumentException("effect type cannot be null");
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("effect", type.getKey().toString());
        map.put("duration", duration);
        map.put("amplifier", amplifier);
        return map;
    }

    public PotionEffect(Map<String, Object> map) {
        this(PotionEffectType.getByName(String.valueOf(map.get("effect"))),
                ((Number) map.get("duration")).intValue(), ((Number) map.get("amplifier")).intValue());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PotionEffect e && e.type == type && e.duration == duration && e.amplifier == amplifier;
    }

    @Override
    public int hashCode() { return (type.hashCode() * 31 + duration) * 31 + amplifier; }

    @Override
    public String toString() { return type.getName() + ":" + duration + "t-x" + amplifier; }
}
