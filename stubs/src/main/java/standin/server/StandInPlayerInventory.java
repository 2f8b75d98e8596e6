// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots as on a real server: 0-8 hotbar, 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand. */
final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    static final int STORAGE = 36, BOOTS = 36, LEGS = 37, CHEST = 38, HELMET = 39;
    int heldSlot;

    StandInPlayerInventory() {
        super(41, "Crafting");
    }

    @Override int storageSize() { return STORAGE; }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {items[BOOTS], items[LEGS], items[CHEST], items[HELMET]};
    }

    @Override
    public void setArmorContents(ItemStack[] armor) {
        if (armor.length > 4) throw new IllegalArgumentException("Invalid armor size (" + armor.length + "); expected 4 or less");
        for (int i = 0; i < 4; i++) setItem(BOOTS + i, i < armor.length ? armor[i] : null);
    }

    @Override public void setHelmet(ItemStack item) { setItem(HELMET, item); }
    @Override public void setChestplate(ItemStack item) { setItem(CHEST, item); }
    @Override public void setLeggings(ItemStack item) { setItem(LEGS, item); }
    @Override public void setBoots(ItemStack item) { setItem(BOOTS, item); }

    /** Never null: an empty hand holds air. */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack held = items[heldSlot];
        return held == null ? new ItemStack(Material.AIR) : held;
    }
}
