// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.ItemStack;

/** A section of a configuration: values and sub-sections by key, reached by '.'-separated paths. */
public class MemorySection implements ConfigurationSection {
    /**
     * Sections in this stub have no parent, path or defaults section, so the one-argument getters
     * fall back to fixed values (null, 0, false, an empty list) where Bukkit would use a default
     * value.
     */
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {}

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collect(this, "", deep, keys, null);
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        collect(this, "", deep, null, values);
        return values;
    }

    private static void collect(MemorySection s, String prefix, boolean deep, Set<String> keys, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : s.map.entrySet()) {
            String key = prefix + e.getKey();
            if (keys != null) keys.add(key);
            if (values != null) values.put(key, e.getValue());
            if (deep && e.getValue() instanceof MemorySection sub) collect(sub, key + ".", true, keys, values);
        }
    }

    /**
     * Bukkit's contains also counts a value from the defaults section; here only values set on
     * this section count.
     */
    @Override public boolean contains(String path) { return get(path) != null; }
    public Object get(String path) { return get(path, null); }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = this;
        int start = 0, dot;
        while ((dot = path.indexOf('.', start)) != -1) {
            if (!(section.map.get(path.substring(start, dot)) instanceof MemorySection next)) return def;
            section = next;
            start = dot + 1;
        }
        Object value = section.map.get(path.substring(start));
        return value == null ? def : value;
    }

    /** Sets a value, making the sections on the way; null removes the key. */
    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        int start = 0, dot;
        while ((dot = path.indexOf('.', start)) != -1) {
            String key = path.substring(start, dot);
            Object next = section.map.get(key);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection();
                section.map.put(key, next);
            }
            section = (MemorySection) next;
            start = dot + 1;
        }
        String key = path.substring(start);
        if (value == null) section.map.remove(key);
        else section.map.put(key, value);
    }

    /** A new empty section at the path, replacing whatever was there. */
    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    /** A new section filled from the map; nested maps become sections too. */
    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> sub) section.createSection(e.getKey().toString(), sub);
            else section.set(e.getKey().toString(), e.getValue());
        }
        return section;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public List<?> getList(String path) { return get(path) instanceof List<?> l ? l : null; }

    /** Strings and plain values (numbers, booleans, characters) as strings; an empty list when absent. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    @Override public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack s ? s : null; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /**
     * Bukkit's toString shows the section's path and root; this stub shows its top-level values
     * instead.
     */
    @Override
    public String toString() { return getClass().getSimpleName() + getValues(false); }
}
