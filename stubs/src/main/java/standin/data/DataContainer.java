// Stand-in (stubs/): the PersistentDataContainer behind item metas; values are kept as their primitive type.
package standin.data;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stores values by plain casts. set casts to the primitive class instead of calling toPrimitive,
 * and get casts instead of calling fromPrimitive. Unlike Bukkit, a data type whose complex and
 * primitive classes differ therefore throws ClassCastException here.
 */
public class DataContainer implements PersistentDataContainer {
    final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) throw new IllegalArgumentException("key, type and value must be set");
        values.put(key, type.getPrimitiveType().cast(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getPrimitiveType().isInstance(v)) {
            throw new IllegalArgumentException("The found tag for " + key + " is a " + v.getClass().getSimpleName()
                    + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.getComplexType().cast(v);
    }

    @Override public boolean isEmpty() { return values.isEmpty(); }

    DataContainer copy() {
        DataContainer c = new DataContainer();
        c.values.putAll(values);
        return c;
    }

    Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((k, v) -> map.put(k.toString(), v));
        return map;
    }

    void deserialize(Map<?, ?> map) {
        map.forEach((k, v) -> {
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(k));
            if (key != null && v != null) values.put(key, v);
        });
    }

    @Override public boolean equals(Object o) { return o instanceof DataContainer d && d.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
