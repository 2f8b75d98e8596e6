// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
