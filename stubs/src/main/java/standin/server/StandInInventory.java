// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory of slots; empty slots read as null. */
class StandInInventory implements Inventory {
    final ItemStack[] items;
    final String title;

    StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override public ItemStack[] getContents() { return items.clone(); }

    /** Sets slot by slot; slots past the array's end are emptied. */
    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override
    public void clear() {
        for (int i = 0; i < items.length; i++) items[i] = null;
    }

    /** The slots addItem and firstEmpty use (all of them here). */
    int storageSize() { return items.length; }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public boolean contains(Material material) {
        for (ItemStack i : items) if (i != null && i.getType() == material) return true;
        return false;
    }

    /** Tops up similar stacks first, then fills empty slots; what does not fit comes back by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack item = stacks[n].clone();
            int left = item.getAmount();
            int max = Math.max(1, item.getMaxStackSize());
            for (int i = 0; i < storageSize() && left > 0; i++) {
                ItemStack s = items[i];
                if (s != null && s.isSimilar(item) && s.getAmount() < max) {
                    int put = Math.min(left, max - s.getAmount());
                    s.setAmount(s.getAmount() + put);
                    left -= put;
                }
            }
            while (left > 0) {
                int free = firstEmpty();
                if (free < 0) break;
                ItemStack s = item.clone();
                s.setAmount(Math.min(left, max));
                items[free] = s;
                left -= s.getAmount();
            }
            if (left > 0) {
                item.setAmount(left);
                leftover.put(n, item);
            }
        }
        return leftover;
    }
}
