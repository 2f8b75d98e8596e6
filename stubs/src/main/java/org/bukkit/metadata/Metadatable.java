// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);
    List<MetadataValue> getMetadata(String key);
    boolean hasMetadata(String key);
}
