// Stand-in (stubs/): the ItemMeta implementations; Meta.forType picks the meta that fits a material.
package standin.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Backs item metas with plain fields and picks among five meta kinds by material name alone.
 * Bukkit has many more meta kinds, and in this stub every material outside the five kinds falls
 * back to the plain Meta.
 */
public class Meta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private boolean unbreakable;
    private DataContainer data = new DataContainer();

    /** The empty meta for a material, or null for air (which carries no meta). */
    public static Meta forType(Material type) {
        if (type == null || type.isAir()) return null;
        String n = type.name();
        if (n.startsWith("LEATHER_")) return new Leather();
        if (n.endsWith("_HEAD") || n.endsWith("_SKULL")) return new Skull();
        // TIPPED_ARROW does not end in POTION, so it gets a plain Meta here, unlike Bukkit, which
        // gives it a PotionMeta.
        if (n.endsWith("POTION")) return new Potion();
        if (type == Material.FIREWORK_ROCKET) return new Firework();
        // Materials that have their own meta kinds in Bukkit, such as written books, banners, maps
        // or enchanted books, get this plain Meta and none of those kinds' methods.
        return new Meta();
    }

    /** A copy of the given meta fitted to the material: the same kind is copied whole, else the common part. */
    public static Meta convert(ItemMeta from, Material type) {
        Meta target = forType(type);
        if (target == null || from == null) return target;
        Meta src = (Meta) from;
        if (src.getClass() == target.getClass()) return src.clone();
        target.copyBase(src);
        return target;
    }

    private void copyBase(Meta src) {
        displayName = src.displayName;
        lore = src.lore == null ? null : new ArrayList<>(src.lore);
        enchants = new LinkedHashMap<>(src.enchants);
        unbreakable = src.unbreakable;
        data = src.data.copy();
    }

    @Override public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public DataContainer getPersistentDataContainer() { return data; }

    /** True when nothing is set, so a stack holding it counts as having no meta. */
    public boolean isEmpty() {
        return !hasDisplayName() && !hasLore() && enchants.isEmpty() && !unbreakable && data.isEmpty();
    }

    @Override
    public Meta clone() {
        try {
            Meta m = (Meta) super.clone();
            m.copyBase(this);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    String metaType() { return "UNSPECIFIC"; }

    void serializeExtra(Map<String, Object> map) {}

    void deserializeExtra(Map<String, Object> map) {}

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (hasDisplayName()) map.put("display-name", displayName);
        if (hasLore()) map.put("lore", new ArrayList<>(lore));
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getKey().toString(), v));
            map.put("enchants", e);
        }
        if (unbreakable) map.put("Unbreakable", true);
        if (!data.isEmpty()) map.put("PublicBukkitValues", data.serialize());
        serializeExtra(map);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Meta deserialize(Map<String, Object> map) {
        Meta m = switch (String.valueOf(map.get("meta-type"))) {
            case "LEATHER_ARMOR" -> new Leather();
            case "SKULL" -> new Skull();
            case "POTION" -> new Potion();
            case "FIREWORK" -> new Firework();
            default -> new Meta();
        };
        m.displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> l) {
            m.lore = new ArrayList<>();
            for (Object o : l) m.lore.add(String.valueOf(o));
        }
        if (map.get("enchants") instanceof Map<?, ?> e) {
            e.forEach((k, v) -> {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(k).toLowerCase()));
                if (ench != null && v instanceof Number n) m.enchants.put(ench, n.intValue());
            });
        }
        m.unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("PublicBukkitValues") instanceof Map<?, ?> d) m.data.deserialize(d);
        m.deserializeExtra(map);
        return m;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        Meta m = (Meta) o;
        return getDisplayName().equals(m.getDisplayName())
                && Objects.equals(hasLore() ? lore : null, m.hasLore() ? m.lore : null)
                && enchants.equals(m.enchants) && unbreakable == m.unbreakable && data.equals(m.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), getDisplayName(), hasLore() ? lore : null, enchants, unbreakable, data);
    }

    @Override
    public String toString() { return metaType() + "_META:" + serialize(); }

    public static class Leather extends Meta implements LeatherArmorMeta {
        public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);
        private Color color = DEFAULT_LEATHER_COLOR;

        @Override public Color getColor() { return color; }
        @Override public void setColor(Color color) { this.color = color == null ? DEFAULT_LEATHER_COLOR : color; }
        @Override public Leather clone() { return (Leather) super.clone(); }
        @Override public boolean isEmpty() { return super.isEmpty() && color.equals(DEFAULT_LEATHER_COLOR); }
        @Override String metaType() { return "LEATHER_ARMOR"; }

        @Override
        void serializeExtra(Map<String, Object> map) {
            if (!color.equals(DEFAULT_LEATHER_COLOR)) map.put("color", color);
        }

        @Override
        void deserializeExtra(Map<String, Object> map) {
            if (map.get("color") instanceof Color c) color = c;
        }

        @Override public boolean equals(Object o) { return super.equals(o) && ((Leather) o).color.equals(color); }
        @Override public int hashCode() { return super.hashCode() * 31 + color.hashCode(); }
    }

    public static class Skull extends Meta implements SkullMeta {
        private UUID owner;

        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            owner = player == null ? null : player.getUniqueId();
            return true;
        }

        @Override public Skull clone() { return (Skull) super.clone(); }
        @Override public boolean isEmpty() { return super.isEmpty() && owner == null; }
        @Override String metaType() { return "SKULL"; }

        @Override
        void serializeExtra(Map<String, Object> map) {
            if (owner != null) map.put("skull-owner", owner.toString());
        }

        @Override
        void deserializeExtra(Map<String, Object> map) {
            if (map.get("skull-owner") != null) owner = UUID.fromString(String.valueOf(map.get("skull-owner")));
        }

        @Override public boolean equals(Object o) { return super.equals(o) && Objects.equals(((Skull) o).owner, owner); }
        @Override public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
    }

    public static class Potion extends Meta implements PotionMeta {
        private List<PotionEffect> effects = new ArrayList<>();

        @Override
        public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
            for (int i = 0; i < effects.size(); i++) {
                if (effects.get(i).getType() == effect.getType()) {
                    if (!overwrite || effects.get(i).equals(effect)) return false;
                    effects.set(i, effect);
                    return true;
                }
            }
            effects.add(effect);
            return true;
        }

        @Override
        public Potion clone() {
            Potion p = (Potion) super.clone();
            p.effects = new ArrayList<>(effects);
            return p;
        }

        @Override public boolean isEmpty() { return super.isEmpty() && effects.isEmpty(); }
        @Override String metaType() { return "POTION"; }

        @Override
        void serializeExtra(Map<String, Object> map) {
            if (!effects.isEmpty()) map.put("custom-effects", new ArrayList<>(effects));
        }

        @Override
        void deserializeExtra(Map<String, Object> map) {
            if (map.get("custom-effects") instanceof List<?> l) {
                for (Object o : l) if (o instanceof PotionEffect e) effects.add(e);
            }
        }

        @Override public boolean equals(Object o) { return super.equals(o) && ((Potion) o).effects.equals(effects); }
        @Override public int hashCode() { return super.hashCode() * 31 + effects.hashCode(); }
    }

    public static class Firework extends Meta implements FireworkMeta {
        private List<FireworkEffect> effects = new ArrayList<>();
        private int power;

        @Override public void addEffect(FireworkEffect effect) { effects.add(effect); }

        @Override
        public void setPower(int power) {
            if (power < 0 || power > 255) throw new IllegalArgumentException("Power must be between 0 and 255: " + power);
            this.power = power;
        }

        @Override
        public Firework clone() {
            Firework f = (Firework) super.clone();
            f.effects = new ArrayList<>(effects);
            return f;
        }

        @Override public boolean isEmpty() { return super.isEmpty() && effects.isEmpty() && power == 0; }
        @Override String metaType() { return "FIREWORK"; }

        @Override
        void serializeExtra(Map<String, Object> map) {
            if (!effects.isEmpty()) map.put("firework-effects", new ArrayList<>(effects));
            if (power != 0) map.put("power", power);
        }

        @Override
        void deserializeExtra(Map<String, Object> map) {
            if (map.get("firework-effects") instanceof List<?> l) {
                for (Object o : l) if (o instanceof FireworkEffect e) effects.add(e);
            }
            if (map.get("power") instanceof Number n) power = n.intValue();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && ((Firework) o).effects.equals(effects) && ((Firework) o).power == power;
        }

        @Override public int hashCode() { return (super.hashCode() * 31 + effects.hashCode()) * 31 + power; }
    }
}
