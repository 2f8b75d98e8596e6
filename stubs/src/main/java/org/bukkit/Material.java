// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    // kinds: A air, S solid block, P passable (non-solid) block, I item; the number is the max stack size
    AIR('A'), CAVE_AIR('A'), VOID_AIR('A'),
    BARRIER('S'), STONE('S'), DIRT('S'), GRASS_BLOCK('S'), BEDROCK('S'), OBSIDIAN('S'), NETHERRACK('S'),
    MAGMA_BLOCK('S'), BONE_BLOCK('S'), SAND('S'), SNOW_BLOCK('S'), END_STONE('S'), LIME_CONCRETE('S'), TNT('S'),
    SPAWNER('S'), CHEST('S'), ANVIL('S'), BEACON('S'), BREWING_STAND('S'), HOPPER('S'), COMMAND_BLOCK('S'), SCULK_SHRIEKER('S'),
    GRAY_STAINED_GLASS_PANE('S'), BLACK_STAINED_GLASS_PANE('S'), LIME_STAINED_GLASS_PANE('S'),
    YELLOW_STAINED_GLASS_PANE('S'), ORANGE_STAINED_GLASS_PANE('S'), LIGHT_BLUE_STAINED_GLASS_PANE('S'),
    PLAYER_HEAD('S'), ZOMBIE_HEAD('S'), CREEPER_HEAD('S'), SKELETON_SKULL('S'), WITHER_SKELETON_SKULL('S'),
    WATER('P'), LAVA('P'), FIRE('P'), SOUL_FIRE('P'), BUBBLE_COLUMN('P'), COBWEB('P'), LADDER('P'),
    REPEATER('P'), COMPARATOR('P'), OAK_SIGN('P', 16), OAK_WALL_SIGN('P', 16),
    WOODEN_SWORD('I', 1), STONE_SWORD('I', 1), IRON_SWORD('I', 1), GOLDEN_SWORD('I', 1), DIAMOND_SWORD('I', 1),
    NETHERITE_SWORD('I', 1), IRON_AXE('I', 1), GOLDEN_AXE('I', 1), GOLDEN_HOE('I', 1), BOW('I', 1), CROSSBOW('I', 1),
    TRIDENT('I', 1), MACE('I', 1), SHIELD('I', 1), FLINT_AND_STEEL('I', 1),
    LEATHER_HELMET('I', 1), LEATHER_CHESTPLATE('I', 1), LEATHER_LEGGINGS('I', 1), LEATHER_BOOTS('I', 1),
    CHAINMAIL_HELMET('I', 1), CHAINMAIL_CHESTPLATE('I', 1), CHAINMAIL_LEGGINGS('I', 1), CHAINMAIL_BOOTS('I', 1),
    IRON_HELMET('I', 1), IRON_CHESTPLATE('I', 1), IRON_LEGGINGS('I', 1), IRON_BOOTS('I', 1),
    GOLDEN_HELMET('I', 1), GOLDEN_CHESTPLATE('I', 1), GOLDEN_LEGGINGS('I', 1), GOLDEN_BOOTS('I', 1),
    DIAMOND_HELMET('I', 1), DIAMOND_CHESTPLATE('I', 1), DIAMOND_LEGGINGS('I', 1), DIAMOND_BOOTS('I', 1),
    NETHERITE_HELMET('I', 1), NETHERITE_CHESTPLATE('I', 1), NETHERITE_LEGGINGS('I', 1), NETHERITE_BOOTS('I', 1),
    ELYTRA('I', 1), TOTEM_OF_UNDYING('I', 1), POTION('I', 1), SPLASH_POTION('I', 1), LINGERING_POTION('I', 1),
    WATER_BUCKET('I', 1), LAVA_BUCKET('I', 1), WRITABLE_BOOK('I', 1), MUSIC_DISC_CAT('I', 1),
    ENDER_PEARL('I', 16), SNOWBALL('I', 16), EGG('I', 16),
    ARROW('I'), GOLDEN_APPLE('I'), ENCHANTED_GOLDEN_APPLE('I'), GOLDEN_CARROT('I'), COOKED_BEEF('I'),
    GOLD_INGOT('I'), EMERALD('I'), DIAMOND('I'), NETHER_STAR('I'), BLAZE_POWDER('I'), BLAZE_ROD('I'),
    LIME_DYE('I'), GRAY_DYE('I'), CLOCK('I'), COMPASS('I'), MAP('I'), FILLED_MAP('I'), PAPER('I'), BOOK('I'),
    NAME_TAG('I'), EXPERIENCE_BOTTLE('I'), ENDER_EYE('I'), FIRE_CHARGE('I'), WIND_CHARGE('I'), FEATHER('I'),
    SPIDER_EYE('I'), WHEAT_SEEDS('I'), HEART_OF_THE_SEA('I'), RAVAGER_SPAWN_EGG('I'), FIREWORK_ROCKET('I');

    private static final Map<String, Material> BY_NAME = new HashMap<>();
    static {
        for (Material m : values()) BY_NAME.put(m.name(), m);
    }

    private final char kind;
    private final int maxStack;

    Material(char kind) { this(kind, 64); }
    Material(char kind, int maxStack) { this.kind = kind; this.maxStack = maxStack; }

    public boolean isAir() { return kind == 'A'; }
    public boolean isSolid() { return kind == 'S'; }
    public int getMaxStackSize() { return maxStack; }

    public static Material getMaterial(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    // Lenient lookup: ignores case, a "minecraft:" prefix, and turns spaces into underscores.
    public static Material matchMaterial(String name) {
        // A null name gives null here, where Bukkit throws IllegalArgumentException; this stub
        // also trims the name and drops a "minecraft:" prefix in any letter case, while Bukkit
        // drops only the lower-case prefix and turns leading or trailing spaces into underscores,
        // so there " stone" or "MINECRAFT:stone" finds nothing.
        if (name == null) return null;
        String n = name.trim();
        if (n.toLowerCase(Locale.ROOT).startsWith("minecraft:")) n = n.substring(10);
        n = n.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(n);
    }
}
