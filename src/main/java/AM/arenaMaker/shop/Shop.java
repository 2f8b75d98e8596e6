package AM.arenaMaker.shop;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A named list of shop items. Items keep the order they were added in, and that order is what
 * shops.yml stores and the editor shows.
 */
public class Shop {

    private final String id;
    private String name;
    /**
     * Keys are lower-case item ids, so every lookup below is case-insensitive.
     */
    private final Map<String, ShopItem> items;

    /**
     * The name starts as the id until setName is called.
     */
    public Shop(String id) {
        this.id = id;
        this.name = id;
        this.items = new LinkedHashMap<>();
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * This is a live view in insertion order. Callers that remove while iterating walk a copy.
     */
    public Collection<ShopItem> getItems() { return items.values(); }
    public int getItemCount() { return items.size(); }

    public ShopItem getItem(String itemId) {
        return items.get(itemId.toLowerCase());
    }

    /**
     * An item with an id already present replaces it in place.
     */
    public void addItem(ShopItem item) {
        items.put(item.getId().toLowerCase(), item);
    }

    public void removeItem(String itemId) {
        items.remove(itemId.toLowerCase());
    }

    public void save(ConfigurationSection section) {
        section.set("name", name);
        for (ShopItem item : items.values()) {
            item.save(section.createSection("items." + item.getId()));
        }
    }

    public static Shop load(String id, ConfigurationSection section) {
        Shop shop = new Shop(id);
        shop.name = section.getString("name", id);
        ConfigurationSection itemSection = section.getConfigurationSection("items");
        if (itemSection != null) {
            // Entries that are not sections are skipped, as ShopManager.load does for shops.
            for (String key : itemSection.getKeys(false)) {
                ConfigurationSection s = itemSection.getConfigurationSection(key);
                if (s != null) shop.addItem(ShopItem.load(key, s));
            }
        }
        return shop;
    }
}
