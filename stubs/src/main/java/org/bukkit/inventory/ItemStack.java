// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.data.Meta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private final Material type;
    private int amount;
    private Meta meta; // null while nothing is set on it

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public boolean hasItemMeta() { return meta != null; }

    /** A copy of this stack's meta (a new empty one when none is set); null for air. */
    public ItemMeta getItemMeta() {
        return meta == null ? Meta.forType(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        Meta m = Meta.convert(itemMeta, type);
        meta = m == null || m.isEmpty() ? null : m;
        // Always true here; Bukkit returns false when the meta does not fit this item type.
        return true;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        if (m == null) throw new IllegalArgumentException("Cannot enchant " + type);
        m.addEnchant(ench, level, true);
        setItemMeta(m);
    }

    /** Same type and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && (other == this || other.type == type && Objects.equals(meta, other.meta));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override
    public ItemStack clone() {
        try {
            ItemStack s = (ItemStack) super.clone();
            if (meta != null) s.meta = meta.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Bukkit also writes a data version under "v"; this stub writes only type, amount and
        // meta.
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (meta != null) map.put("meta", meta);
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial(String.valueOf(args.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown material: " + args.get("type"));
        ItemStack stack = new ItemStack(type, args.get("amount") instanceof Number n ? n.intValue() : 1);
        if (args.get("meta") instanceof ItemMeta m) stack.setItemMeta(m);
        return stack;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (meta == null ? "" : ", " + meta) + "}";
    }
}
