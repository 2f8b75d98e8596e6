package AM.arenaMaker.shop;

import org.bukkit.ChatColor;
import org.bukkit.Material;

/**
 * Shop tiers, in unlock order. A tier unlocks once the session's current wave reaches its wave;
 * STARTER is open from the start (wave 0, the first prep).
 */
public enum ShopTier {

    /**
     * Columns follow the constructor order: display, color, icon, wave unlock. The order of the
     * constants is the sort order used by the shop and the editor.
     */
    STARTER   ("Starter",   ChatColor.WHITE,        Material.WOODEN_SWORD,    0),
    BASIC     ("Basic",     ChatColor.GREEN,        Material.STONE_SWORD,     2),
    ADVANCED  ("Advanced",  ChatColor.AQUA,         Material.IRON_SWORD,      4),
    ELITE     ("Elite",     ChatColor.LIGHT_PURPLE, Material.DIAMOND_SWORD,   6),
    LEGENDARY ("Legendary", ChatColor.GOLD,         Material.NETHERITE_SWORD, 8),
    ULTIMATE  ("Ultimate",  ChatColor.RED,          Material.NETHER_STAR,     10);

    private final String display;
    private final ChatColor color;
    private final Material icon;
    private final int waveUnlock;

    ShopTier(String display, ChatColor color, Material icon, int waveUnlock) {
        this.display = display;
        this.color = color;
        this.icon = icon;
        this.waveUnlock = waveUnlock;
    }

    public String getDisplay()  { return display; }
    public ChatColor getColor() { return color; }
    public Material getIcon()   { return icon; }
    public int getWaveUnlock()  { return waveUnlock; }

    public String getFormatted() { return color + display; }

    public boolean isUnlocked(int wave) {
        return wave >= waveUnlock;
    }

    /** Parse a tier by its constant name, ignoring case; null for an unknown name. */
    public static ShopTier fromName(String name) {
        for (ShopTier t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    /**
     * The last tier in unlock order that the wave has reached. STARTER unlocks at wave 0, so any
     * wave from 0 on has at least STARTER.
     */
    public static ShopTier getHighestUnlocked(int wave) {
        ShopTier highest = STARTER;
        for (ShopTier t : values()) {
            if (t.isUnlocked(wave)) highest = t;
        }
        return highest;
    }
}
