// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    String getTitle();
    /** The inventory a raw slot of this view belongs to, or null outside it. */
    Inventory getInventory(int rawSlot);
    /** Raw view slot to the slot of the inventory it belongs to. */
    int convertSlot(int rawSlot);
    ItemStack getItem(int rawSlot);
}
