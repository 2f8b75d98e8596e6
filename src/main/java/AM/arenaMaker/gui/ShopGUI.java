/*
 * Builds and handles a six-row chest menu where a player in a game session spends session points
 * on shop items. open checks the session and wave state, then buildInventory lays out border
 * panes, seven category tabs, up to 28 items, a points/wave info ingot and a close barrier.
 * onClick recognises the menu by its title prefix, cancels the click and dispatches by
 * persistent-data tags: a category tab stores the filter and redraws, while an item id goes
 * through unlock, purchase-limit, points and inventory-space checks before points are deducted,
 * the item given, the purchase recorded and the menu redrawn. The per-player category map is the
 * state shared between open and the click handler.
 */
package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.shop.ShopItem;
import AM.arenaMaker.shop.ShopTier;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * In-game GUI for purchasing items between waves
 */
public class ShopGUI implements Listener {

    /**
     * onClick identifies the menu only by a title starting with this prefix; buildInventory may
     * append a category suffix, so the prefix match still holds.
     */
    private static final String TITLE_PREFIX = ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Shop";
    private static final int ROWS = 6;
    /**
     * Slot numbers below assume nine columns: slot = row * 9 + column.
     */
    private static final int SIZE = 54;

    // Layout
    private static final int[] ITEM_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };
    /**
     * Tabs take top-row slots 0-6, and 7 and 8 become border. ITEM_SLOTS above are columns 1-7 of
     * rows 1-4, 28 slots in all, so a filter matching more than 28 items shows only the first 28
     * in sort order.
     */
    private static final int[] CAT_SLOTS = {0, 1, 2, 3, 4, 5, 6};

    private final ArenaMaker plugin;
    private final NamespacedKey itemIdKey;
    private final NamespacedKey categoryKey;

    /**
     * A missing key and a null value both mean the All tab; entries survive closing the menu, so
     * reopening keeps the last filter.
     */
    private final Map<UUID, ShopItem.Type> playerCategory = new HashMap<>();

    public ShopGUI(ArenaMaker plugin) {
        this.plugin = plugin;
        this.itemIdKey = new NamespacedKey(plugin, "shop_item_id");
        this.categoryKey = new NamespacedKey(plugin, "shop_category");
        // Registering here means each ShopGUI instance handles clicks, so a second instance would
        // react to the same click twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Open shop for a player
     */
    public void open(Player player, Shop shop) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        // Check if in wave (can't shop during waves)
        if (session.getState() == GameSession.State.ACTIVE && session.getMode().isWavesEnabled()) {
            Msg.error(player, "Shop is only available between waves!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 0.8f, 1.0f);
            return;
        }

        // Get current category filter
        ShopItem.Type category = playerCategory.get(player.getUniqueId());
        // category is null until the player first picks a tab, which buildInventory treats as no
        // filter.
        buildInventory(player, shop, session, category);
    }

    /**
     * Points, wave and price multiplier are read once, so every price and lock shown reflects the
     * moment of the build.
     */
    private void buildInventory(Player player, Shop shop, GameSession session, ShopItem.Type filterType) {
        int points = session.getPoints().getPoints(player.getUniqueId());
        int wave = session.getCurrentWave();
        double priceMult = session.getPriceMult();

        // With a WEAPON filter the title becomes the coloured prefix followed by " - WEAPON"; with
        // no filter it is the prefix alone.
        String catName = (filterType != null ? " - " + filterType.name() : "");
        Inventory inv = Bukkit.createInventory(null, SIZE, TITLE_PREFIX + catName);

        // The border goes in first; none of its slots overlap tabs, item slots, 49 or 53, so
        // together they cover every slot except unused item slots.
        fillBorder(inv);

        // Build category tabs
        ShopItem.Type[] categories = {
                null, ShopItem.Type.WEAPON, ShopItem.Type.ARMOR, ShopItem.Type.CONSUMABLE,
                ShopItem.Type.UTILITY, ShopItem.Type.SPECIAL, ShopItem.Type.UPGRADE
        };

        // Index 0 holds null, the All tab, so tab order matches slots 0-6 one to one.
        for (int i = 0; i < categories.length && i < CAT_SLOTS.length; i++) {
            ShopItem.Type cat = categories[i];
            // The second test alone covers the null case too: with no filter only the All tab
            // matches.
            boolean selected = (filterType == null && cat == null) || (filterType == cat);
            inv.setItem(CAT_SLOTS[i], buildCategoryButton(cat, selected));
        }

        // Get items
        List<ShopItem> items = shop.getItems().stream()
                .filter(item -> filterType == null || item.getType() == filterType)
                .sorted(Comparator
                        .comparingInt((ShopItem it) -> it.getTier().ordinal())
                        .thenComparingInt(ShopItem::getCost))
                .collect(Collectors.toList());

        // Add items to slots
        int slotIdx = 0;
        // Items arrive ordered by tier ordinal, then cost: two tier-0 items costing 50 and 20 come
        // before any tier-1 item, the 20 first. Items past slot 28 are dropped.
        for (ShopItem item : items) {
            if (slotIdx >= ITEM_SLOTS.length) break;
            ItemStack display = item.getDisplayItem(wave, points, priceMult);
            // The id tag is what onClick reads back to find the ShopItem; without it the click
            // falls through as a control.
            tagItem(display, item.getId());
            inv.setItem(ITEM_SLOTS[slotIdx++], display);
        }

        // Points display
        ItemStack info = new ItemStack(Material.GOLD_INGOT);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            infoMeta.setDisplayName(ChatColor.GOLD + "Your Points: " + ChatColor.WHITE + points);
            List<String> infoLore = new ArrayList<>();
            infoLore.add(ChatColor.GRAY + "Wave: " + ChatColor.WHITE + wave);
            ShopTier highest = ShopTier.getHighestUnlocked(wave);
            infoLore.add(highest.getColor() + "Tier: " + highest.getDisplay());
            // The countdown is computed once per build, so it changes only when a click or reopen
            // rebuilds the menu.
            if (session.isWavePaused()) {
                infoLore.add("");
                infoLore.add(ChatColor.YELLOW + "Next wave in: " + session.getWavePauseRemaining() + "s");
            }
            infoMeta.setLore(infoLore);
            info.setItemMeta(infoMeta);
        }
        // Slot 49 is the bottom row's centre and 53 its right corner; onClick finds these by
        // material, not slot.
        inv.setItem(49, info);

        // Close button
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName(ChatColor.RED + "Close");
            close.setItemMeta(closeMeta);
        }
        inv.setItem(53, close);

        // Opening replaces the current view, which is how redraws after clicks take effect.
        player.openInventory(inv);
    }

    private void fillBorder(Inventory inv) {
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        if (glassMeta != null) {
            // A single-space name hides the pane's default item name in its tooltip.
            glassMeta.setDisplayName(" ");
            glass.setItemMeta(glassMeta);
        }
        int[] borderSlots = {7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 48, 50, 51, 52};
        for (int slot : borderSlots) {
            inv.setItem(slot, glass);
        }
    }

    /**
     * The tab's stored tag is the enum constant name, or "ALL" for the null tab; onClick converts
     * it back to the filter.
     */
    private ItemStack buildCategoryButton(ShopItem.Type type, boolean selected) {
        Material mat;
        String name;

        if (type == null) {
            mat = Material.NETHER_STAR;
            name = "All Items";
        } else {
            // This switch expression must name every Type constant, so adding a constant requires
            // a material here.
            mat = switch (type) {
                case WEAPON -> Material.IRON_SWORD;
                case ARMOR -> Material.IRON_CHESTPLATE;
                case CONSUMABLE -> Material.POTION;
                case UTILITY -> Material.ENDER_PEARL;
                case SPECIAL -> Material.TOTEM_OF_UNDYING;
                case UPGRADE -> Material.ANVIL;
            };
            // Title-cases the constant name, e.g. CONSUMABLE becomes Consumable.
            name = type.name().charAt(0) + type.name().substring(1).toLowerCase();
        }

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            ChatColor color = selected ? ChatColor.GREEN : ChatColor.GRAY;
            // A selected tab reads ">> Armor <<" in green; others show the bare name in grey.
            meta.setDisplayName(color + (selected ? ">> " : "") + name + (selected ? " <<" : ""));

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(categoryKey, PersistentDataType.STRING, type != null ? type.name() : "ALL");

            meta.setLore(List.of(selected ? ChatColor.GREEN + "Selected" : ChatColor.YELLOW + "Click to filter"));
            item.setItemMeta(meta);
        }
        return item;
    }

    private void tagItem(ItemStack item, String id) {
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(itemIdKey, PersistentDataType.STRING, id);
            item.setItemMeta(meta);
        }
    }

    /**
     * Tabs, border, info and close carry no id tag and get null here, which onClick uses to tell
     * controls from shop items.
     */
    private String getTaggedId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(itemIdKey, PersistentDataType.STRING);
    }

    private String getCategoryTag(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(categoryKey, PersistentDataType.STRING);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().startsWith(TITLE_PREFIX)) return;
        // Cancelling every click in the view keeps items from being taken or moved, in either
        // half.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Controls are recognised by material: a slot without an item tag showing a glass pane,
        // barrier or gold ingot acts as border, close or info. A shop item of those materials stays
        // an item.
        boolean control = getTaggedId(clicked) == null;
        if (control && clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) return;

        // Close button
        if (control && clicked.getType() == Material.BARRIER) {
            player.closeInventory();
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, SoundCategory.MASTER, 0.5f, 1.0f);
            return;
        }

        // Points display
        if (control && clicked.getType() == Material.GOLD_INGOT) return;

        // Category selection
        String catTag = getCategoryTag(clicked);
        if (catTag != null) {
            // valueOf throws if the tag names no constant; in this class the tag is written only
            // by buildCategoryButton, from a constant name or "ALL".
            ShopItem.Type newCat = catTag.equals("ALL") ? null : ShopItem.Type.valueOf(catTag);
            playerCategory.put(player.getUniqueId(), newCat);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, SoundCategory.MASTER, 0.5f, 1.2f);

            GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
            if (session != null) {
                // Falls back to the default shop when the session has none; with neither, the
                // filter is saved but nothing is redrawn.
                Shop shop = session.getShop() != null ? session.getShop() : plugin.getShopManager().getDefault();
                if (shop != null) {
                    buildInventory(player, shop, session, newCat);
                }
            }
            return;
        }

        // Item purchase
        String itemId = getTaggedId(clicked);
        if (itemId == null) return;

        // The session is looked up again because the player may have left the game while the menu
        // stayed open.
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            player.closeInventory();
            return;
        }
        // The same rule as open: a wave may have started while the shop stayed open.
        if (session.getState() == GameSession.State.ACTIVE && session.getMode().isWavesEnabled()) {
            Msg.error(player, "Shop is only available between waves!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 0.8f, 1.0f);
            return;
        }

        Shop shop = session.getShop();
        if (shop == null) shop = plugin.getShopManager().getDefault();

        ShopItem shopItem = shop.getItem(itemId);
        if (shopItem == null) {
            Msg.error(player, "Item not found.");
            return;
        }

        int wave = session.getCurrentWave();
        double priceMult = session.getPriceMult();
        int points = session.getPoints().getPoints(player.getUniqueId());
        // Purchase counts are kept per player and item id by the shop manager, across redraws.
        int purchases = plugin.getShopManager().getPurchaseCount(player.getUniqueId(), itemId);
        // The same multiplier passed to getDisplayItem, so the charged cost matches the price
        // shown.
        int cost = shopItem.getAdjustedCost(priceMult);

        // Checks
        if (!shopItem.isUnlocked(wave)) {
            Msg.error(player, "Unlocks at wave " + shopItem.getTier().getWaveUnlock() + ".");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 0.8f, 1.0f);
            return;
        }

        // A limit of 0 or less means unlimited; with a limit of 2 and 2 purchases made, the
        // purchase is refused.
        if (shopItem.getMaxPurchases() > 0 && purchases >= shopItem.getMaxPurchases()) {
            Msg.error(player, "Max purchases reached for this item.");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 0.8f, 0.8f);
            return;
        }

        if (points < cost) {
            Msg.error(player, "Not enough points! Need " + cost + ".");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 0.8f, 1.2f);
            return;
        }

        // Check inventory space
        if (shopItem.getType() != ShopItem.Type.ARMOR && shopItem.getItem() != null) {
            if (player.getInventory().firstEmpty() == -1) {
                Msg.error(player, "Inventory full!");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, SoundCategory.MASTER, 0.8f, 1.0f);
                return;
            }
        }

        // Purchase
        if (!session.getPoints().removePoints(player, cost)) {
            Msg.error(player, "Failed to purchase.");
            return;
        }

        shopItem.give(player);
        // Recording after give makes this purchase count toward the next limit check.
        plugin.getShopManager().addPurchase(player.getUniqueId(), itemId);

        Msg.success(player, "Purchased " + Msg.accent(shopItem.getName()) + " for " + cost + " pts!");
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, SoundCategory.MASTER, 1.0f, 1.0f);

        // Refresh
        ShopItem.Type cat = playerCategory.get(player.getUniqueId());
        // Redraws with the stored filter so new points, prices and counts show at once.
        buildInventory(player, shop, session, cat);
    }
}
