// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    int asInt();
    String asString();
    Plugin getOwningPlugin();
}
