// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    boolean contains(Material material);
    int firstEmpty();
    void clear();
}
