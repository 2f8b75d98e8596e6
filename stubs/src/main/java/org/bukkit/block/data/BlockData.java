// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
