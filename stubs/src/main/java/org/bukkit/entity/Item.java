// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
