// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
