package AM.arenaMaker.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Represents an item available in the Wave Shop.
 */
public class ShopItem {

    public enum Type {
        WEAPON, ARMOR, CONSUMABLE, UTILITY, UPGRADE, SPECIAL
    }

    private final String id;
    private String name;
    private Material material;
    private Type type;
    private ShopTier tier;
    private int cost;
    private int maxPurchases; // -1 = unlimited
    private ItemStack item;             // Pre-built ItemStack
    private List<ItemStack> extraItems; // Extra items like arrows, ammo
    private List<PotionEffect> effects;  // Potion effects applied on purchase
    private String command;             // Optional: run a command on purchase
    private String description;

    /**
     * Defaults: name equals id, no stored stack, no purchase limit (-1), and a cost of 100.
     */
    public ShopItem(String id) {
        this.id = id;
        this.name = id;
        this.material = Material.STONE;
        this.type = Type.UTILITY;
        this.tier = ShopTier.STARTER;
        this.cost = 100;
        this.maxPurchases = -1;
        this.extraItems = new ArrayList<>();
        this.effects = new ArrayList<>();
    }

    // ===== Getters / Setters =====

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Material getMaterial() { return material; }
    public void setMaterial(Material material) { this.material = material; }
    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public ShopTier getTier() { return tier; }
    public void setTier(ShopTier tier) { this.tier = tier; }
    public int getCost() { return cost; }
    public void setCost(int cost) { this.cost = cost; }
    public int getMaxPurchases() { return maxPurchases; }
    public void setMaxPurchases(int maxPurchases) { this.maxPurchases = maxPurchases; }
    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
    /**
     * Returns the live list, so changes made by the caller alter this item.
     */
    public List<PotionEffect> getEffects() { return effects; }
    public void addEffect(PotionEffect effect) { this.effects.add(effect); }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    /**
     * Returns the live list; give() skips null entries.
     */
    public List<ItemStack> getExtraItems() { return extraItems; }
    public void addExtraItem(ItemStack extra) { this.extraItems.add(extra); }

    /**
     * Whether this item is currently unlocked based on wave.
     */
    public boolean isUnlocked(int wave) {
        return tier.isUnlocked(wave);
    }

    /**
     * Get the cost after applying the price multiplier.
     */
    public int getAdjustedCost(double priceMult) {
        // The cast truncates toward zero, so 105 × 0.5 = 52.5 charges 52, and 150 × 0.9 gives 135.
        return (int) (cost * priceMult);
    }

    /**
     * Give the item, extra items, effects, and run the command to a player.
     * Drops overflow items at the player's feet if inventory is full.
     */
    public void give(Player player) {
        // ARMOR items ignore the stack itself and equip a whole set built from its material. Extra
        // items, effects and the command below still apply.
        if (type == Type.ARMOR && this.item != null) {
            // Equip as a full set matching the material
            equipArmor(player, this.item.getType());
        } else if (this.item != null) {
            // Give the main item, dropping anything that doesn't fit
            HashMap<Integer, ItemStack> left = player.getInventory().addItem(this.item.clone());
            for (ItemStack drop : left.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }

        // Give extra items (arrows, ammo, etc.) with overflow handling
        for (ItemStack extra : extraItems) {
            if (extra == null) continue;
            HashMap<Integer, ItemStack> left = player.getInventory().addItem(extra.clone());
            for (ItemStack drop : left.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }

        // Apply potion effects
        for (PotionEffect effect : effects) {
            player.addPotionEffect(effect);
        }

        // Run command if set
        if (command != null && !command.isEmpty()) {
            // Every "{player}" is replaced with the buyer's name, and the command runs as the
            // console, not the player.
            String cmd = command.replace("{player}", player.getName());
            player.getServer().dispatchCommand(
                    player.getServer().getConsoleSender(), cmd
            );
        }
    }

    /**
     * Equip a full armor set matching the given chestplate material.
     * E.g. IRON_CHESTPLATE → IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS
     */
    private void equipArmor(Player player, Material chestplate) {
        String prefix = getArmorPrefix(chestplate);
        if (prefix == null) return;

        Material helmet = Material.getMaterial(prefix + "_HELMET");
        Material leggings = Material.getMaterial(prefix + "_LEGGINGS");
        Material boots = Material.getMaterial(prefix + "_BOOTS");

        // Setting a slot replaces whatever the player was wearing there. Pieces whose name does
        // not resolve to a Material are skipped; the chestplate is always set.
        if (helmet != null) player.getInventory().setHelmet(new ItemStack(helmet));
        player.getInventory().setChestplate(new ItemStack(chestplate));
        if (leggings != null) player.getInventory().setLeggings(new ItemStack(leggings));
        if (boots != null) player.getInventory().setBoots(new ItemStack(boots));
    }

    /**
     * Extract the armor material prefix from a chestplate material.
     */
    private String getArmorPrefix(Material mat) {
        String name = mat.name();
        if (name.contains("LEATHER")) return "LEATHER";
        if (name.contains("CHAINMAIL")) return "CHAINMAIL";
        if (name.contains("IRON")) return "IRON";
        if (name.contains("DIAMOND")) return "DIAMOND";
        if (name.contains("NETHERITE")) return "NETHERITE";
        if (name.contains("GOLDEN")) return "GOLDEN";
        return null;
    }

    /**
     * Build a display ItemStack for the shop GUI, showing status contextually.
     *
     * @param currentWave Current wave of the player's arena
     * @param playerPoints Player's current points
     * @param priceMult Price multiplier
     * @return ItemStack to display in GUI
     */
    public ItemStack getDisplayItem(int currentWave, int playerPoints, double priceMult) {
        // Without a stored stack, the shop shows a plain stack of the configured material.
        ItemStack display = (item != null) ? item.clone() : new ItemStack(material);
        ItemMeta meta = display.getItemMeta();
        // Materials without meta come back with no name or lore.
        if (meta != null) {
            boolean unlocked = isUnlocked(currentWave);
            int adjustedCost = getAdjustedCost(priceMult);
            boolean canAfford = playerPoints >= adjustedCost;

            // Name with tier color
            ChatColor nameColor = unlocked ? tier.getColor() : ChatColor.DARK_GRAY;
            meta.setDisplayName(nameColor + name);

            List<String> lore = new ArrayList<>();

            // Tier badge
            lore.add(tier.getColor() + "◆ " + tier.getDisplay() + " Tier");

            // Description
            if (description != null) {
                lore.add(ChatColor.GRAY + description);
            }

            lore.add("");

            // Type info
            lore.add(ChatColor.DARK_GRAY + "Type: " + ChatColor.WHITE + type.name());

            // Armor info
            if (type == Type.ARMOR) {
                lore.add(ChatColor.DARK_GRAY + "Includes full armor set");
            }

            // Cost
            lore.add(ChatColor.DARK_GRAY + "Cost: "
                    + (canAfford ? ChatColor.GREEN : ChatColor.RED) + adjustedCost + " pts");

            // Purchase limit
            if (maxPurchases > 0) {
                lore.add(ChatColor.DARK_GRAY + "Limit: " + ChatColor.WHITE + maxPurchases + "/game");
            }

            lore.add("");

            // Status line
            if (!unlocked) {
                lore.add(ChatColor.RED + "✖ Unlocks at Wave " + tier.getWaveUnlock());
            } else if (!canAfford) {
                lore.add(ChatColor.RED + "✖ Not enough points");
            } else {
                lore.add(ChatColor.GREEN + "✔ Click to purchase");
            }

            meta.setLore(lore);
            display.setItemMeta(meta);
        }
        return display;
    }

    /**
     * Build a display ItemStack with default values (no wave/points context).
     */
    public ItemStack getDisplayItem() {
        // With wave 99, 99999 points and no price change, the status reads "Click to purchase"
        // unless the tier unlocks after wave 99 or the cost exceeds 99999.
        return getDisplayItem(99, 99999, 1.0);
    }

    // ===== Serialization =====

    /**
     * Save this shop item to a config section.
     */
    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("material", material.name());
        section.set("type", type.name());
        section.set("tier", tier.name());
        section.set("cost", cost);
        section.set("max-purchases", maxPurchases);
        // A null command or description removes that key from the section.
        section.set("command", command);
        section.set("description", description);

        // Save the main item via Bukkit serialization
        if (item != null) {
            section.set("item", item);
        }
        section.set("extra-items", extraItems);

        // Save effects as serialized strings
        List<String> effectList = new ArrayList<>();
        for (PotionEffect effect : effects) {
            // Each effect is stored as "TYPE:duration:amplifier", for example "SPEED:200:1", with
            // the duration in ticks. load() parses this same shape.
            effectList.add(effect.getType().getName() + ":" + effect.getDuration() + ":" + effect.getAmplifier());
        }
        section.set("effects", effectList);
    }

    /**
     * Load a shop item from a config section.
     */
    public static ShopItem load(String id, ConfigurationSection section) {
        ShopItem item = new ShopItem(id);
        item.name = section.getString("name", id);
        
        Material mat = Material.matchMaterial(section.getString("material", "STONE"));
        // An unknown material name falls back to STONE, as in the constructor.
        item.material = mat != null ? mat : Material.STONE;
        try {
            item.type = Type.valueOf(section.getString("type", "UTILITY"));
        } catch (IllegalArgumentException ex) {
            item.type = Type.UTILITY;
        }
        item.tier = ShopTier.fromName(section.getString("tier", "STARTER"));
        // A negative cost is clamped to 0; max-purchases is taken as it stands.
        item.cost = Math.max(0, section.getInt("cost", 100));
        item.maxPurchases = section.getInt("max-purchases", -1);
        item.command = section.getString("command");
        item.description = section.getString("description");

        // Load main item
        if (section.contains("item")) {
            try {
                item.item = section.getItemStack("item");
            } catch (Throwable ignored) {
                item.item = new ItemStack(item.material);
            }
        }

        // Load extra items
        List<?> extras = section.getList("extra-items");
        if (extras != null) {
            for (Object extra : extras) {
                if (extra instanceof ItemStack stack) item.extraItems.add(stack);
            }
        }

        // Load effects
        List<String> effectList = section.getStringList("effects");
        for (String effectStr : effectList) {
            // Entries with fewer than three parts, an unknown effect type, or non-numeric numbers
            // are skipped silently. Anything after the third part is ignored.
            String[] parts = effectStr.split(":");
            if (parts.length >= 3) {
                PotionEffectType type = PotionEffectType.getByName(parts[0]);
                if (type != null) {
                    try {
                        item.effects.add(new PotionEffect(type,
                                Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }

        return item;
    }
}
