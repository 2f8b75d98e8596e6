// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionEffect;

public interface PotionMeta extends ItemMeta {
    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    @Override
    PotionMeta clone();
}
