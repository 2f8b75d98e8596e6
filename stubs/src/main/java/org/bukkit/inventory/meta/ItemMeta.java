// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, ConfigurationSerializable, PersistentDataHolder {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    void setUnbreakable(boolean unbreakable);

    ItemMeta clone();
}
