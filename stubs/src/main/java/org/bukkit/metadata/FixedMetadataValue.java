// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    /**
     * Here "2.5" gives 2; Bukkit parses strings as whole numbers, giving 0.
     */
    @Override public int asInt() { return value instanceof Number n ? n.intValue() : value instanceof String s ? parse(s).intValue() : 0; }
    @Override public String asString() { return value == null ? "" : value.toString(); }
    @Override public Plugin getOwningPlugin() { return owningPlugin; }

    private static Double parse(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0.0; }
    }
}
