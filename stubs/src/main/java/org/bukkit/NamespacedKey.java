// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        // Bukkit also rejects a key whose "namespace:key" form reaches 256 characters, but this
        // stub sets no length limit.
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }

    // "ns:key", or "key" in the minecraft namespace; null when either part is invalid.
    public static NamespacedKey fromString(String string) {
        // Null or empty input gives null here, while Bukkit throws IllegalArgumentException for
        // it.
        if (string == null || string.isEmpty()) return null;
        int colon = string.indexOf(':');
        String ns = colon < 0 ? MINECRAFT : string.substring(0, colon);
        String k = colon < 0 ? string : string.substring(colon + 1);
        if (ns.isEmpty()) ns = MINECRAFT;
        return NAMESPACE.matcher(ns).matches() && KEY.matcher(k).matches() ? new NamespacedKey(ns, k) : null;
    }

    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + key.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
