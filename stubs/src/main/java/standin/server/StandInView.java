// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An open menu: the top inventory, then the player's 36 storage slots (9-35, then the hotbar 0-8). */
final class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final StandInInventory top;

    StandInView(StandInPlayer player, StandInInventory top) {
        this.player = player;
        this.top = top;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public String getTitle() { return top.title; }

    @Override
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + StandInPlayerInventory.STORAGE) return null;
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int s = rawSlot - top.getSize();
        return s < 27 ? s + 9 : s - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }
}
