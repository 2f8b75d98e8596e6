// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.block;

public interface BlockState {
    boolean update();
}
