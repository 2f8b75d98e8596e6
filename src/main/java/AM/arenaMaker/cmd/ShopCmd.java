/*
 * Handles the /shop admin command: once it has checked that the sender is a player with
 * arena.admin, it either opens the shop list GUI or passes the first argument to one handler per
 * subcommand. Each handler checks its argument count, looks up the shop and item through the
 * plugin's shop manager, changes the in-memory Shop or ShopItem and then calls the manager's save.
 * Tab completion mirrors the same subcommands. It offers shop ids for the second argument, item
 * ids of the named shop for the third, and tier names for the fourth when the subcommand is
 * settier.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.shop.ShopItem;
import AM.arenaMaker.shop.ShopTier;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Acts as both executor and tab completer. The subcommand lists in onTabComplete must stay in step
 * with the switch in onCommand, or completion will offer names that fall through to the help text.
 */
public class ShopCmd implements CommandExecutor, TabCompleter {

    /**
     * The only state held; every handler reaches the shop manager and the admin GUI through it, so
     * nothing is kept per player between calls.
     */
    private final ArenaMaker plugin;

    public ShopCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders are refused because additem reads the main hand and the GUI paths
        // need a Player.
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return true;
        }

        // A bare /shop opens the GUI list rather than printing help; help appears only for an
        // unrecognised subcommand.
        if (args.length == 0) {
            plugin.getAdminGUI().openShopList(player);
            return true;
        }

        // Subcommand matching ignores case, so "/shop SetCost" reaches handleSetCost.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "list" -> handleList(player);
            case "create" -> handleCreate(player, args);
            case "delete" -> handleDelete(player, args);
            case "info" -> handleInfo(player, args);
            case "additem" -> handleAddItem(player, args);
            case "removeitem" -> handleRemoveItem(player, args);
            case "setcost" -> handleSetCost(player, args);
            case "settier" -> handleSetTier(player, args);
            case "setlimit" -> handleSetLimit(player, args);
            case "setdesc" -> handleSetDesc(player, args);
            case "edit" -> handleEdit(player, args);
            case "rename" -> handleRename(player, args);
            default -> showHelp(player);
        }

        // Every path returns true, errors included, so Bukkit never prints the command's usage
        // string; each handler reports its own usage message instead.
        return true;
    }

    /**
     * The blank raw lines before and after set the block apart in chat.
     */
    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Shop Editor Commands");
        Msg.raw(player, Msg.SECONDARY + " /shop list " + Msg.HIGHLIGHT + "- List all shops");
        Msg.raw(player, Msg.SECONDARY + " /shop create <id> " + Msg.HIGHLIGHT + "- Create shop");
        Msg.raw(player, Msg.SECONDARY + " /shop delete <id> " + Msg.HIGHLIGHT + "- Delete shop");
        Msg.raw(player, Msg.SECONDARY + " /shop info <shop> " + Msg.HIGHLIGHT + "- View shop items");
        Msg.raw(player, Msg.SECONDARY + " /shop edit <shop> " + Msg.HIGHLIGHT + "- Open GUI editor");
        Msg.raw(player, Msg.SECONDARY + " /shop rename <shop> <new name> " + Msg.HIGHLIGHT + "- Rename shop");
        Msg.raw(player, Msg.SECONDARY + " /shop additem <shop> <id> " + Msg.HIGHLIGHT + "- Add held item");
        Msg.raw(player, Msg.SECONDARY + " /shop removeitem <shop> <id> " + Msg.HIGHLIGHT + "- Remove item");
        Msg.raw(player, Msg.SECONDARY + " /shop setcost <shop> <id> <cost> " + Msg.HIGHLIGHT + "- Set cost");
        Msg.raw(player, Msg.SECONDARY + " /shop settier <shop> <id> <tier> " + Msg.HIGHLIGHT + "- Set tier");
        Msg.raw(player, Msg.SECONDARY + " /shop setlimit <shop> <id> <limit> " + Msg.HIGHLIGHT + "- Set max purchases");
        Msg.raw(player, Msg.SECONDARY + " /shop setdesc <shop> <id> <desc> " + Msg.HIGHLIGHT + "- Set description");
        Msg.raw(player, "");
    }

    private void handleList(Player player) {
        Collection<Shop> shops = plugin.getShopManager().getAll();
        if (shops.isEmpty()) {
            Msg.send(player, "No shops created.");
            return;
        }
        Msg.raw(player, "");
        Msg.info(player, "Shops (" + shops.size() + ")");
        for (Shop shop : shops) {
            Msg.raw(player, Msg.SECONDARY + " " + shop.getId() + " " + Msg.HIGHLIGHT + "(" + shop.getItemCount() + " items)");
        }
        Msg.raw(player, "");
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /shop create <id>");
            return;
        }
        // The id is lowercased before the existence check and creation, so "Arena1" and "arena1"
        // name the same shop.
        String id = args[1].toLowerCase();
        if (plugin.getShopManager().exists(id)) {
            Msg.error(player, "Shop already exists.");
            return;
        }
        plugin.getShopManager().create(id);
        Msg.success(player, "Created shop " + Msg.accent(id));
    }

    private void handleDelete(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /shop delete <id>");
            return;
        }
        String id = args[1].toLowerCase();
        // delete reports whether anything was removed through its return value, so a missing id is
        // caught without a separate exists call.
        if (!plugin.getShopManager().delete(id)) {
            Msg.error(player, "Shop not found.");
            return;
        }
        Msg.success(player, "Deleted shop " + Msg.accent(id));
    }

    private void handleInfo(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /shop info <shop>");
            return;
        }
        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        Msg.raw(player, "");
        Msg.info(player, "Shop: " + Msg.accent(shop.getId()));
        Msg.raw(player, Msg.SECONDARY + " Name: " + Msg.HIGHLIGHT + shop.getName());
        Msg.raw(player, Msg.SECONDARY + " Items: " + Msg.HIGHLIGHT + shop.getItemCount());
        Msg.raw(player, "");

        // One line per item: a bullet in the tier's colour, then id, display name and cost, for
        // example "● sword - Diamond Sword (100 pts)".
        for (ShopItem item : shop.getItems()) {
            String tierColor = item.getTier().getColor().toString();
            Msg.raw(player, Msg.SECONDARY + " " + tierColor + "● " +
                Msg.HIGHLIGHT + item.getId() + Msg.SECONDARY + " - " + item.getName() +
                " " + Msg.HIGHLIGHT + "(" + item.getCost() + " pts)");
        }
        Msg.raw(player, "");
    }

    /**
     * The cost argument is optional and defaults to 100. The shop, the duplicate id, the held item
     * and the cost are all checked before anything is built, so a failed call leaves the shop
     * unchanged and nothing is saved.
     */
    private void handleAddItem(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /shop additem <shop> <id> [cost]");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        String itemId = args[2].toLowerCase();
        if (shop.getItem(itemId) != null) {
            Msg.error(player, "Item ID already exists in this shop.");
            return;
        }

        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand shows up as AIR, which cannot be stored as a shop item.
        if (held.getType() == Material.AIR) {
            Msg.error(player, "Hold an item to add.");
            return;
        }

        int cost = 100;
        if (args.length >= 4) {
            // parseInt also rejects values outside the int range, for example 3000000000, and
            // these report "Invalid cost". Negative numbers are accepted as typed.
            try { cost = Integer.parseInt(args[3]); }
            catch (NumberFormatException e) { Msg.error(player, "Invalid cost."); return; }
        }

        ShopItem item = new ShopItem(itemId);
        // Name and type are derived from the material, so a DIAMOND_SWORD becomes "Diamond Sword"
        // of type WEAPON. The stack is cloned so that later changes to the player's hand do not
        // alter the stored item.
        item.setName(formatItemName(held.getType()));
        item.setMaterial(held.getType());
        item.setItem(held.clone());
        item.setCost(cost);
        item.setType(guessItemType(held.getType()));

        shop.addItem(item);
        // Saving straight after the add persists each change at once, as every other mutating
        // handler here does.
        plugin.getShopManager().save();
        Msg.success(player, "Added " + Msg.accent(itemId) + " to " + shop.getId() + " for " + cost + " pts");
    }

    private void handleRemoveItem(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /shop removeitem <shop> <id>");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        // Lowercased to match the form in which additem stores ids.
        String itemId = args[2].toLowerCase();
        if (shop.getItem(itemId) == null) {
            Msg.error(player, "Item not found.");
            return;
        }

        shop.removeItem(itemId);
        plugin.getShopManager().save();
        Msg.success(player, "Removed " + Msg.accent(itemId) + " from " + shop.getId());
    }

    private void handleSetCost(Player player, String[] args) {
        if (args.length < 4) {
            Msg.error(player, "Usage: /shop setcost <shop> <id> <cost>");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        ShopItem item = shop.getItem(args[2]);
        if (item == null) { Msg.error(player, "Item not found."); return; }

        // Parsing, setting and saving share one try block, so an invalid number leaves both the
        // item's cost and the saved data untouched.
        try {
            int cost = Integer.parseInt(args[3]);
            item.setCost(cost);
            plugin.getShopManager().save();
            Msg.success(player, "Set " + Msg.accent(item.getId()) + " cost to " + cost);
        } catch (NumberFormatException e) {
            Msg.error(player, "Invalid cost.");
        }
    }

    private void handleSetTier(Player player, String[] args) {
        if (args.length < 4) {
            Msg.error(player, "Usage: /shop settier <shop> <id> <tier>");
            // This tier list is fixed text; tab completion instead reads ShopTier.values(), so the
            // two must be kept matching by hand.
            Msg.send(player, "Tiers: STARTER, BASIC, ADVANCED, ELITE, LEGENDARY, ULTIMATE");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        ShopItem item = shop.getItem(args[2]);
        if (item == null) { Msg.error(player, "Item not found."); return; }

        ShopTier tier = ShopTier.fromName(args[3]);
        // A null from fromName means the name was not recognised, and it is reported rather than
        // stored.
        if (tier == null) {
            Msg.error(player, "Invalid tier.");
            return;
        }

        item.setTier(tier);
        plugin.getShopManager().save();
        Msg.success(player, "Set " + Msg.accent(item.getId()) + " tier to " + tier.getDisplay());
    }

    private void handleSetLimit(Player player, String[] args) {
        if (args.length < 4) {
            Msg.error(player, "Usage: /shop setlimit <shop> <id> <limit>");
            Msg.send(player, "Use -1 for unlimited.");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        ShopItem item = shop.getItem(args[2]);
        if (item == null) { Msg.error(player, "Item not found."); return; }

        try {
            int limit = Integer.parseInt(args[3]);
            item.setMaxPurchases(limit);
            plugin.getShopManager().save();
            // Any negative limit is echoed as unlimited, so -5 reads "unlimited". Zero is shown as
            // 0.
            Msg.success(player, "Set " + Msg.accent(item.getId()) + " limit to " + (limit < 0 ? "unlimited" : limit));
        } catch (NumberFormatException e) {
            Msg.error(player, "Invalid limit.");
        }
    }

    private void handleSetDesc(Player player, String[] args) {
        if (args.length < 4) {
            Msg.error(player, "Usage: /shop setdesc <shop> <id> <description>");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        ShopItem item = shop.getItem(args[2]);
        if (item == null) { Msg.error(player, "Item not found."); return; }

        // Every word from the fourth argument on is joined with single spaces, so "/shop setdesc
        // main sword Sharp and fast" stores "Sharp and fast". The length check guarantees at least
        // one word.
        String desc = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        item.setDescription(desc);
        plugin.getShopManager().save();
        Msg.success(player, "Set description for " + Msg.accent(item.getId()));
    }

    private void handleEdit(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /shop edit <shop>");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        // No save happens here; the GUI receives the Shop object itself.
        plugin.getAdminGUI().openShopEdit(player, shop);
    }

    private void handleRename(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /shop rename <shop> <new name>");
            return;
        }

        Shop shop = plugin.getShopManager().get(args[1]);
        if (shop == null) { Msg.error(player, "Shop not found."); return; }

        // Everything from the third argument on is the name, joined with single spaces as
        // setdesc joins a description. Only the display name changes; the id stays.
        String name = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        shop.setName(name);
        plugin.getShopManager().save();
        Msg.success(player, "Renamed shop " + Msg.accent(shop.getId()) + " to " + name);
    }

    private String formatItemName(Material mat) {
        // Builds a readable name from the enum constant. DIAMOND_SWORD becomes "diamond_sword",
        // splits into "diamond" and "sword", and ends as "Diamond Sword" once the trailing space
        // is trimmed.
        String[] words = mat.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // Skipping empty pieces keeps a doubled underscore from producing an extra space or a
            // charAt error.
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * The checks run in order and the first substring match wins. GOLDEN_APPLE gives CONSUMABLE,
     * DIAMOND_PICKAXE gives WEAPON because it contains "AXE", and any material matching nothing
     * falls back to UTILITY.
     */
    private ShopItem.Type guessItemType(Material mat) {
        String name = mat.name();
        if (name.contains("SWORD") || name.contains("AXE") || name.contains("BOW") || name.contains("TRIDENT")) {
            return ShopItem.Type.WEAPON;
        }
        if (name.contains("HELMET") || name.contains("CHESTPLATE") || name.contains("LEGGINGS") || 
            name.contains("BOOTS") || name.contains("SHIELD")) {
            return ShopItem.Type.ARMOR;
        }
        if (name.contains("POTION") || name.contains("APPLE") || name.contains("STEW")) {
            return ShopItem.Type.CONSUMABLE;
        }
        return ShopItem.Type.UTILITY;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        // For the first argument, subcommands are filtered by prefix against the lowercased input,
        // so "set" offers setcost, settier, setlimit and setdesc.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("list", "create", "delete", "info", "edit", "rename", "additem", "removeitem", "setcost", "settier", "setlimit", "setdesc");
            String input = args[0].toLowerCase();
            completions = subs.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // create and list are left out: create takes a new id and list takes none, so offering
            // existing shop ids would not help.
            if (Arrays.asList("delete", "info", "edit", "rename", "additem", "removeitem", "setcost", "settier", "setlimit", "setdesc").contains(sub)) {
                String input = args[1].toLowerCase();
                // Shop ids are offered when they start with the lowercased input, which assumes
                // ids are stored in lowercase as create stores them.
                completions = plugin.getShopManager().getAll().stream()
                    .map(Shop::getId)
                    .filter(id -> id.startsWith(input))
                    .collect(Collectors.toList());
            }
        } else if (args.length == 3) {
            String sub = args[0].toLowerCase();
            // Only subcommands whose third argument names an existing item get item ids. additem
            // is left out because it expects a new id.
            if (Arrays.asList("removeitem", "setcost", "settier", "setlimit", "setdesc").contains(sub)) {
                // If the typed shop does not resolve, no item suggestions are given and the empty
                // list is returned.
                Shop shop = plugin.getShopManager().get(args[1]);
                if (shop != null) {
                    String input = args[2].toLowerCase();
                    completions = shop.getItems().stream()
                        .map(ShopItem::getId)
                        .filter(id -> id.startsWith(input))
                        .collect(Collectors.toList());
                }
            }
        } else if (args.length == 4 && args[0].equalsIgnoreCase("settier")) {
            completions = Arrays.stream(ShopTier.values())
                .map(Enum::name)
                .collect(Collectors.toList());
        }

        // Positions not covered above return the empty list created at the start, so no names are
        // suggested.
        return completions;
    }
}
