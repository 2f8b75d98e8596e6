// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment SHARPNESS = register("sharpness", 5);
    public static final Enchantment POWER = register("power", 5);

    private static Enchantment register(String key, int maxLevel) {
        Enchantment e = new Enchantment() {
            private final NamespacedKey k = NamespacedKey.minecraft(key);
            @Override public NamespacedKey getKey() { return k; }
            @Override public int getMaxLevel() { return maxLevel; }
            @Override public String toString() { return "Enchantment[" + k + "]"; }
        };
        BY_KEY.put(e.getKey(), e);
        return e;
    }

    public abstract int getMaxLevel();

    public static Enchantment getByKey(NamespacedKey key) {
        // Only the two keys registered here are found; Bukkit resolves every enchantment in the
        // game.
        return key == null ? null : BY_KEY.get(key);
    }
}
