package AM.arenaMaker.kit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A kit: inventory contents, armour and potion effects given to a player as a whole.
 */
public class Kit {

    private final String id;
    private String name;
    private String icon;                // Material name, resolved by getIconItem()
    private ItemStack[] items;          // Inventory contents by slot, null for empty slots
    private ItemStack[] armor;          // Boots, leggings, chestplate, helmet (Bukkit's order)
    private List<PotionEffect> effects;

    /**
     * Defaults: name equals id, an iron sword icon, and no items, armour or effects.
     */
    public Kit(String id) {
        this.id = id;
        this.name = id;
        this.icon = "IRON_SWORD";
        this.items = new ItemStack[0];
        this.armor = new ItemStack[4];
        this.effects = new ArrayList<>();
    }

    // ===== Getters / Setters =====

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setIcon(String icon) { this.icon = icon; }
    /**
     * Every stack is cloned, as in loadFromPlayer, so a player's later changes do not alter the kit.
     */
    public void setItems(ItemStack[] items) { this.items = copy(items); }
    public void setArmor(ItemStack[] armor) { this.armor = copy(armor); }
    /**
     * Returns the live list, so changes made by the caller alter this kit.
     */
    public List<PotionEffect> getEffects() { return effects; }

    /**
     * A fresh stack of the icon material each call. An icon name that is not a material falls
     * back to an iron sword.
     */
    public ItemStack getIconItem() {
        Material mat = icon != null ? Material.matchMaterial(icon) : null;
        return new ItemStack(mat != null ? mat : Material.IRON_SWORD);
    }

    /**
     * Copies the player's inventory, armour and active effects into this kit. Every stack is
     * cloned, so later changes to the player's items do not alter the kit.
     */
    public void loadFromPlayer(Player player) {
        PlayerInventory inv = player.getInventory();
        this.items = copy(inv.getContents());
        this.armor = copy(inv.getArmorContents());
        this.effects = new ArrayList<>(player.getActivePotionEffects());
    }

    /**
     * Gives the player exactly this kit: the inventory and armour are replaced (setContents empties
     * the slots the kit leaves empty), then the kit's effects are added on top of any the player has.
     */
    public void apply(Player player) {
        PlayerInventory inv = player.getInventory();
        inv.setContents(copy(items));
        inv.setArmorContents(copy(armor));
        for (PotionEffect effect : effects) {
            player.addPotionEffect(effect);
        }
    }

    private static ItemStack[] copy(ItemStack[] source) {
        ItemStack[] result = new ItemStack[source.length];
        for (int i = 0; i < source.length; i++) {
            result[i] = source[i] != null ? source[i].clone() : null;
        }
        return result;
    }

    // ===== Serialization =====

    /**
     * Save this kit to a config section. Items and armour are stored per slot ("items.<slot>"),
     * leaving empty slots out.
     */
    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("icon", icon);
        saveSlots(section, "items", items);
        saveSlots(section, "armor", armor);

        // Effects use ShopItem's "TYPE:duration:amplifier" form.
        List<String> effectList = new ArrayList<>();
        for (PotionEffect effect : effects) {
            effectList.add(effect.getType().getName() + ":" + effect.getDuration() + ":" + effect.getAmplifier());
        }
        section.set("effects", effectList);
    }

    private static void saveSlots(ConfigurationSection section, String path, ItemStack[] stacks) {
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i] != null && stacks[i].getType() != Material.AIR) {
                section.set(path + "." + i, stacks[i]);
            }
        }
    }

    /**
     * Load a kit from a config section.
     */
    public static Kit load(String id, ConfigurationSection section) {
        Kit kit = new Kit(id);
        kit.name = section.getString("name", id);
        kit.icon = section.getString("icon", kit.icon);
        kit.items = loadSlots(section.getConfigurationSection("items"), 0);
        kit.armor = loadSlots(section.getConfigurationSection("armor"), 4);

        // Entries that do not parse are skipped, as in ShopItem.load.
        for (String effectStr : section.getStringList("effects")) {
            String[] parts = effectStr.split(":");
            if (parts.length >= 3) {
                PotionEffectType type = PotionEffectType.getByName(parts[0]);
                if (type != null) {
                    try {
                        kit.effects.add(new PotionEffect(type,
                                Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }
        return kit;
    }

    /**
     * The array is as long as the highest saved slot needs, and at least minSize. Keys that are
     * not slot numbers are skipped.
     */
    private static ItemStack[] loadSlots(ConfigurationSection section, int minSize) {
        if (section == null) return new ItemStack[minSize];
        int size = minSize;
        for (String key : section.getKeys(false)) {
            try { size = Math.max(size, Integer.parseInt(key) + 1); } catch (NumberFormatException ignored) {}
        }
        ItemStack[] stacks = new ItemStack[size];
        for (String key : section.getKeys(false)) {
            try { stacks[Integer.parseInt(key)] = section.getItemStack(key); } catch (NumberFormatException ignored) {}
        }
        return stacks;
    }
}
