/*
 * Keeps shops in memory under lowercased ids, writes them to shops.yml in the plugin data folder,
 * and counts each player's purchases per item in memory only. The constructor loads the file and
 * then seeds a "default" shop if the file had none. Create, delete and seeding each rewrite the
 * whole file through save, but save writes only shops, so purchase counts are lost when the
 * manager goes away. The default catalogue is built by private helpers that set the same common
 * fields and differ only in the item stack they build.
 */
package AM.arenaMaker.shop;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages shops and purchases.
 */
public class ShopManager {
    
    /**
     * Used for the data folder location and for logging save failures.
     */
    private final ArenaMaker plugin;
    /**
     * Keys are always lowercased; a shop read by load gets its id as written in the file while the
     * map key is the lowercased form.
     */
    private final Map<String, Shop> shops;
    /**
     * Inner keys are lowercased item ids mapped to how many times that player bought the item;
     * nothing here is written to disk.
     */
    private final Map<UUID, Map<String, Integer>> purchases; // player -> item -> count
    private final File file;
    /**
     * Replaced wholesale by both load and save, so save keeps nothing from the old file except
     * what shops write back.
     */
    private FileConfiguration data;
    
    /**
     * Load must run before createDefaults, so a "default" shop already in the file is kept and not
     * overwritten by the built-in catalogue.
     */
    public ShopManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.shops = new HashMap<>();
        this.purchases = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "shops.yml");
        
        load();
        createDefaults();
    }
    
    // ==================== SHOPS ====================
    
    public Shop create(String id) {
        // Ids are case-insensitive, so "Arena" after "arena" returns null instead of replacing the
        // existing shop.
        if (shops.containsKey(id.toLowerCase())) return null;
        Shop shop = new Shop(id.toLowerCase());
        shops.put(id.toLowerCase(), shop);
        // Each successful create rewrites the full file immediately.
        save();
        return shop;
    }
    
    public Shop get(String id) {
        // Case-insensitive lookup; returns null when no shop has that id.
        return shops.get(id.toLowerCase());
    }
    
    public Shop getDefault() {
        // Null if "default" was deleted, since seeding happens only in the constructor and a later
        // load does not reseed.
        return shops.get("default");
    }
    
    public boolean exists(String id) {
        return shops.containsKey(id.toLowerCase());
    }
    
    public boolean delete(String id) {
        // The file is rewritten only when a shop was actually removed.
        if (shops.remove(id.toLowerCase()) != null) {
            save();
            return true;
        }
        return false;
    }
    
    public Collection<Shop> getAll() {
        // This is the live view of the map, so it reflects later creates and deletes, and removing
        // through it drops shops without saving.
        return shops.values();
    }
    
    // ==================== PURCHASES ====================
    
    public int getPurchaseCount(UUID uuid, String itemId) {
        // A player with no entry has never bought anything, so every count reads 0.
        Map<String, Integer> playerPurchases = purchases.get(uuid);
        if (playerPurchases == null) return 0;
        // Lowercased to match the keys written by addPurchase.
        return playerPurchases.getOrDefault(itemId.toLowerCase(), 0);
    }
    
    public void addPurchase(UUID uuid, String itemId) {
        // The inner map is made on the player's first purchase; merge stores 1 and then adds 1
        // each call, so "Totem" then "totem" leaves totem at 2. No purchase limit is checked here.
        purchases.computeIfAbsent(uuid, k -> new HashMap<>())
            .merge(itemId.toLowerCase(), 1, Integer::sum);
    }
    
    public void resetPurchases(UUID uuid) {
        // Drops the player's whole map, so every count for them reads 0 afterwards.
        purchases.remove(uuid);
    }
    
    public void resetAllPurchases() {
        // Clears the counts of every player at once.
        purchases.clear();
    }
    
    // ==================== PERSISTENCE ====================
    
    public void load() {
        // Cleared first so a reload drops shops no longer in the file; with no file the manager
        // starts empty with a blank config.
        shops.clear();
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }
        
        data = YamlConfiguration.loadConfiguration(file);
        
        ConfigurationSection section = data.getConfigurationSection("shops");
        // A file without a "shops" section loads no shops.
        if (section == null) return;
        
        // Only direct children of "shops" are read, each one a shop id.
        for (String key : section.getKeys(false)) {
            ConfigurationSection shopSection = section.getConfigurationSection(key);
            // Keys whose value is not a section are skipped silently.
            if (shopSection != null) {
                shops.put(key.toLowerCase(), Shop.load(key, shopSection));
            }
        }
    }
    
    public void save() {
        // A fresh config means shops removed from memory also vanish from the file.
        data = new YamlConfiguration();
        
        for (Shop shop : shops.values()) {
            // Each shop goes under "shops.<id>", matching the path load reads back.
            ConfigurationSection section = data.createSection("shops." + shop.getId());
            shop.save(section);
        }
        
        try {
            // On IOException the failure is only logged; the in-memory shops stay as they are and
            // no exception reaches the caller.
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save shops: " + e.getMessage());
        }
    }
    
    // ==================== DEFAULTS ====================
    
    private void createDefaults() {
        // Skipped when the file already had a default shop, so edits to it survive restarts.
        if (shops.containsKey("default")) return;
        
        Shop shop = new Shop("default");
        shop.setName("Wave Shop");
        
        // ========== WEAPONS ==========
        addWeapon(shop, "wooden_sword", "Wooden Sword", Material.WOODEN_SWORD, ShopTier.STARTER, 50, "Basic melee weapon");
        addWeapon(shop, "stone_sword", "Stone Sword", Material.STONE_SWORD, ShopTier.STARTER, 100, "Better than wood");
        // Tiers and costs are fixed here; every item goes into the shop through shop.addItem.
        addWeapon(shop, "iron_sword", "Iron Sword", Material.IRON_SWORD, ShopTier.BASIC, 200, "Reliable blade");
        addWeapon(shop, "diamond_sword", "Diamond Sword", Material.DIAMOND_SWORD, ShopTier.ADVANCED, 500, "Powerful weapon");
        addWeapon(shop, "netherite_sword", "Netherite Sword", Material.NETHERITE_SWORD, ShopTier.ELITE, 1200, "Ultimate blade");
        addWeapon(shop, "bow", "Bow", Material.BOW, ShopTier.STARTER, 150, "Ranged weapon");
        addWeapon(shop, "crossbow", "Crossbow", Material.CROSSBOW, ShopTier.BASIC, 300, "Powerful ranged");
        
        // ========== ARROWS ==========
        addStackItem(shop, "arrows_16", "Arrows x16", Material.ARROW, ShopTier.STARTER, 50, "Ammo for bows", 16);
        // addStackItem puts 64 on the stack itself and types the item UTILITY even though it is
        // ammo.
        addStackItem(shop, "arrows_64", "Arrows x64", Material.ARROW, ShopTier.BASIC, 150, "Bulk ammo", 64);

        // ========== ARMOR (chestplates as main piece) ==========
        addArmorSet(shop, "leather_armor", "Leather Set", Material.LEATHER_CHESTPLATE, ShopTier.STARTER, 100, "Basic protection");
        // Armor helpers build a stack from the chestplate material alone.
        addArmorSet(shop, "chainmail_armor", "Chainmail Set", Material.CHAINMAIL_CHESTPLATE, ShopTier.BASIC, 250, "Light armor");
        addArmorSet(shop, "iron_armor", "Iron Set", Material.IRON_CHESTPLATE, ShopTier.ADVANCED, 500, "Standard protection");
        addArmorSet(shop, "diamond_armor", "Diamond Set", Material.DIAMOND_CHESTPLATE, ShopTier.ELITE, 1000, "Heavy protection");
        addArmorSet(shop, "netherite_armor", "Netherite Set", Material.NETHERITE_CHESTPLATE, ShopTier.LEGENDARY, 2500, "Ultimate armor");
        
        // Shield
        addWeapon(shop, "shield", "Shield", Material.SHIELD, ShopTier.STARTER, 75, "Block attacks");
        
        // Special items (LIMITED!)
        addLimitedItem(shop, "totem", "Totem of Undying", Material.TOTEM_OF_UNDYING, ShopItem.Type.SPECIAL, ShopTier.LEGENDARY, 2000, "Cheat death once", 1);
        
        // ========== POTIONS ==========
        addPotionItem(shop, "heal", "Instant Health", Material.SPLASH_POTION, ShopTier.STARTER, 75, PotionEffectType.INSTANT_HEALTH, 1, 0);
        addPotionItem(shop, "heal2", "Instant Health II", Material.SPLASH_POTION, ShopTier.BASIC, 150, PotionEffectType.INSTANT_HEALTH, 1, 1);
        addPotionItem(shop, "regen", "Regeneration", Material.POTION, ShopTier.STARTER, 100, PotionEffectType.REGENERATION, 400, 0);
        addPotionItem(shop, "regen2", "Regeneration II", Material.POTION, ShopTier.ADVANCED, 250, PotionEffectType.REGENERATION, 200, 1);
        addPotionItem(shop, "speed", "Speed", Material.POTION, ShopTier.STARTER, 80, PotionEffectType.SPEED, 600, 0);
        addPotionItem(shop, "speed2", "Speed II", Material.POTION, ShopTier.BASIC, 180, PotionEffectType.SPEED, 400, 1);
        addPotionItem(shop, "strength", "Strength", Material.POTION, ShopTier.BASIC, 200, PotionEffectType.STRENGTH, 400, 0);
        addPotionItem(shop, "strength2", "Strength II", Material.POTION, ShopTier.ELITE, 500, PotionEffectType.STRENGTH, 200, 1);
        addPotionItem(shop, "resistance", "Resistance", Material.POTION, ShopTier.ADVANCED, 300, PotionEffectType.RESISTANCE, 400, 0);
        addPotionItem(shop, "fire_res", "Fire Resistance", Material.POTION, ShopTier.BASIC, 150, PotionEffectType.FIRE_RESISTANCE, 600, 0);
        
        // ========== FOOD ==========
        addSimpleItem(shop, "golden_apple", "Golden Apple", Material.GOLDEN_APPLE, ShopItem.Type.CONSUMABLE, ShopTier.BASIC, 200, "Restore health");
        // The final argument caps the item at 2 purchases through setMaxPurchases.
        addLimitedItem(shop, "enchanted_apple", "Enchanted Apple", Material.ENCHANTED_GOLDEN_APPLE, ShopItem.Type.CONSUMABLE, ShopTier.LEGENDARY, 1500, "God apple", 2);
        
        // ========== UTILITY ==========
        addSimpleItem(shop, "ender_pearl", "Ender Pearl", Material.ENDER_PEARL, ShopItem.Type.UTILITY, ShopTier.ADVANCED, 250, "Teleport");
        // Goes through addStackItem, so the item is typed UTILITY with a stack of 2.
        addStackItem(shop, "tnt", "TNT x2", Material.TNT, ShopTier.BASIC, 200, "Explosives", 2);
        addSimpleItem(shop, "flint_steel", "Flint & Steel", Material.FLINT_AND_STEEL, ShopItem.Type.UTILITY, ShopTier.STARTER, 50, "Start fires");
        addStackItem(shop, "cobweb", "Cobwebs x4", Material.COBWEB, ShopTier.BASIC, 100, "Slow enemies", 4);
        addSimpleItem(shop, "lava_bucket", "Lava Bucket", Material.LAVA_BUCKET, ShopItem.Type.UTILITY, ShopTier.ADVANCED, 300, "Dangerous trap");
        addSimpleItem(shop, "water_bucket", "Water Bucket", Material.WATER_BUCKET, ShopItem.Type.UTILITY, ShopTier.STARTER, 50, "Extinguish fires");

        // Trident
        addWeapon(shop, "trident", "Trident", Material.TRIDENT, ShopTier.ELITE, 800, "Throwable spear");

        // Special weapons (LIMITED)
        addLimitedItem(shop, "mace", "Mace", Material.MACE, ShopItem.Type.WEAPON, ShopTier.ULTIMATE, 3000, "Crushing power", 1);
        
        // ========== ENCHANTED WEAPONS ==========
        addEnchantedSword(shop, "sharp_iron", "Sharpened Iron Sword", Material.IRON_SWORD, ShopTier.BASIC, 350, 2);
        addEnchantedSword(shop, "sharp_diamond", "Razor Diamond Sword", Material.DIAMOND_SWORD, ShopTier.ADVANCED, 800, 3);
        // Level 4 is applied with addUnsafeEnchantment, which skips Bukkit's level and item
        // checks.
        addEnchantedSword(shop, "sharp_netherite", "Reaper", Material.NETHERITE_SWORD, ShopTier.LEGENDARY, 2000, 4);
        addEnchantedBow(shop, "power_bow", "Power Bow", ShopTier.ADVANCED, 600, 2);
        // Each enchanted bow also gets 32 arrows as an extra item.
        addEnchantedBow(shop, "kingbow", "King's Bow", ShopTier.ELITE, 1400, 4);

        // ========== AMMO & PROJECTILES ==========
        addStackItem(shop, "snowballs", "Snowballs x16", Material.SNOWBALL, ShopTier.STARTER, 60, "Knockback ammo", 16);
        addStackItem(shop, "eggs", "Eggs x16", Material.EGG, ShopTier.STARTER, 50, "Distraction ammo", 16);
        // Uses the same UTILITY stack helper as the other projectiles.
        addStackItem(shop, "wind_charges", "Wind Charges x4", Material.WIND_CHARGE, ShopTier.BASIC, 200, "Knockback bursts", 4);
        addStackItem(shop, "fire_charge", "Fire Charge x3", Material.FIRE_CHARGE, ShopTier.BASIC, 180, "Lights enemies", 3);

        // ========== POTIONS (EXTRA) ==========
        addPotionItem(shop, "invis", "Invisibility", Material.POTION, ShopTier.ADVANCED, 280, PotionEffectType.INVISIBILITY, 400, 0);
        addPotionItem(shop, "night_vis", "Night Vision", Material.POTION, ShopTier.STARTER, 90, PotionEffectType.NIGHT_VISION, 600, 0);
        addPotionItem(shop, "slow_falling", "Slow Falling", Material.POTION, ShopTier.BASIC, 160, PotionEffectType.SLOW_FALLING, 600, 0);
        addPotionItem(shop, "absorption", "Absorption", Material.POTION, ShopTier.ADVANCED, 250, PotionEffectType.ABSORPTION, 400, 1);

        // Harmful splash potions
        addPotionItem(shop, "harm", "Harming Splash", Material.SPLASH_POTION, ShopTier.ADVANCED, 280, PotionEffectType.INSTANT_DAMAGE, 1, 1);
        addPotionItem(shop, "poison", "Poison Splash", Material.SPLASH_POTION, ShopTier.BASIC, 180, PotionEffectType.POISON, 200, 0);
        addPotionItem(shop, "weakness", "Weakness Splash", Material.SPLASH_POTION, ShopTier.BASIC, 150, PotionEffectType.WEAKNESS, 400, 0);
        addPotionItem(shop, "slow", "Slowness Splash", Material.SPLASH_POTION, ShopTier.BASIC, 140, PotionEffectType.SLOWNESS, 300, 1);

        // ========== FOOD (EXTRA) ==========
        addSimpleItem(shop, "golden_carrot", "Golden Carrot x4", Material.GOLDEN_CARROT, ShopItem.Type.CONSUMABLE, ShopTier.STARTER, 60, "Hunger food");
        addSimpleItem(shop, "steak", "Cooked Steak x8", Material.COOKED_BEEF, ShopItem.Type.CONSUMABLE, ShopTier.STARTER, 40, "Filling food");
        // The stacks hold as many as the names promise.
        shop.getItem("golden_carrot").getItem().setAmount(4);
        shop.getItem("steak").getItem().setAmount(8);

        // ========== UTILITY (EXTRA) ==========
        addStackItem(shop, "obsidian", "Obsidian x2", Material.OBSIDIAN, ShopTier.ADVANCED, 220, "Build cover", 2);
        addStackItem(shop, "ladders", "Ladders x16", Material.LADDER, ShopTier.STARTER, 60, "Vertical mobility", 16);

        // ========== LIMITED FUN ==========
        addLimitedItem(shop, "elytra", "Elytra", Material.ELYTRA, ShopItem.Type.SPECIAL, ShopTier.ULTIMATE, 4000, "Glide once", 1);

        // ========== ADMIN ==========
        addLimitedItem(shop, "respawn", "Extra Life", Material.PLAYER_HEAD, ShopItem.Type.SPECIAL, ShopTier.LEGENDARY, 1800, "Adds a life via /game admin", 1);

        // The finished catalogue is registered and then saved once, not once per item.
        shops.put("default", shop);
        save();
    }
    
    /**
     * The level feeds both the unsafe Sharpness enchantment and the description, so 3 gives
     * "Sharpness 3".
     */
    private void addEnchantedSword(Shop shop, String id, String name, Material mat, ShopTier tier, int cost, int sharpness) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(ShopItem.Type.WEAPON);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription("Sharpness " + sharpness);

        org.bukkit.inventory.ItemStack stack = new org.bukkit.inventory.ItemStack(mat);
        stack.addUnsafeEnchantment(org.bukkit.enchantments.Enchantment.SHARPNESS, sharpness);
        item.setItem(stack);
        shop.addItem(item);
    }

    /**
     * The material is always a bow; the Power level is set the same way as Sharpness above.
     */
    private void addEnchantedBow(Shop shop, String id, String name, ShopTier tier, int cost, int power) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(Material.BOW);
        item.setType(ShopItem.Type.WEAPON);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription("Power " + power);

        org.bukkit.inventory.ItemStack stack = new org.bukkit.inventory.ItemStack(Material.BOW);
        stack.addUnsafeEnchantment(org.bukkit.enchantments.Enchantment.POWER, power);
        item.setItem(stack);
        // Stored as an extra item beside the bow, not on the bow's stack.
        org.bukkit.inventory.ItemStack arrows = new org.bukkit.inventory.ItemStack(Material.ARROW, 32);
        item.addExtraItem(arrows);
        shop.addItem(item);
    }
    
    /**
     * Types the item WEAPON and gives it a single stack of one with no enchantments.
     */
    private void addWeapon(Shop shop, String id, String name, Material mat, ShopTier tier, int cost, String desc) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(ShopItem.Type.WEAPON);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription(desc);
        item.setItem(new org.bukkit.inventory.ItemStack(mat));
        shop.addItem(item);
    }
    
    /**
     * Types the item ARMOR; the stored material and stack both come from the chestplate.
     */
    private void addArmorSet(Shop shop, String id, String name, Material chestplate, ShopTier tier, int cost, String desc) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(chestplate);
        item.setType(ShopItem.Type.ARMOR);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription(desc);
        item.setItem(new org.bukkit.inventory.ItemStack(chestplate));
        shop.addItem(item);
    }
    
    /**
     * The caller picks the type; the stack always holds one item.
     */
    private void addSimpleItem(Shop shop, String id, String name, Material mat, ShopItem.Type type, ShopTier tier, int cost, String desc) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(type);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription(desc);
        item.setItem(new org.bukkit.inventory.ItemStack(mat));
        shop.addItem(item);
    }
    
    /**
     * Same as addSimpleItem except that it also sets the purchase cap from maxPurchases.
     */
    private void addLimitedItem(Shop shop, String id, String name, Material mat, ShopItem.Type type, ShopTier tier, int cost, String desc, int maxPurchases) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(type);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription(desc);
        item.setMaxPurchases(maxPurchases);
        item.setItem(new org.bukkit.inventory.ItemStack(mat));
        shop.addItem(item);
    }
    
    /**
     * Always typed UTILITY; the amount goes onto the stack itself.
     */
    private void addStackItem(Shop shop, String id, String name, Material mat, ShopTier tier, int cost, String desc, int amount) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(ShopItem.Type.UTILITY);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription(desc);
        item.setItem(new org.bukkit.inventory.ItemStack(mat, amount));
        shop.addItem(item);
    }
    
    /**
     * No description is set here, unlike the other helpers.
     */
    private void addPotionItem(Shop shop, String id, String name, Material mat, ShopTier tier, int cost, PotionEffectType effectType, int duration, int amplifier) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(ShopItem.Type.CONSUMABLE);
        item.setTier(tier);
        item.setCost(cost);
        
        // Create potion item
        org.bukkit.inventory.ItemStack potion = new org.bukkit.inventory.ItemStack(mat);
        // The meta may be null, in which case the stack stays a plain potion with no custom effect
        // or display name.
        org.bukkit.inventory.meta.PotionMeta meta = (org.bukkit.inventory.meta.PotionMeta) potion.getItemMeta();
        if (meta != null) {
            // The true flag overwrites any existing custom effect of the same type.
            meta.addCustomEffect(new org.bukkit.potion.PotionEffect(effectType, duration, amplifier), true);
            meta.setDisplayName(name);
            potion.setItemMeta(meta);
        }
        item.setItem(potion);
        // The same effect is also stored on the shop item, separate from the stack's meta.
        item.addEffect(new org.bukkit.potion.PotionEffect(effectType, duration, amplifier));
        shop.addItem(item);
    }
}
