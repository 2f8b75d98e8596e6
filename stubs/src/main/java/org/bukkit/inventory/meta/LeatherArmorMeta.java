// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public interface LeatherArmorMeta extends ItemMeta {
    Color getColor();

    void setColor(Color color);

    @Override
    LeatherArmorMeta clone();
}
