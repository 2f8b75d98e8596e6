package AM.arenaMaker.reward;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A reward as configured under rewards.<id> in config.yml: money, items, console commands and a
 * message, each optional.
 */
public class Reward {

    private final String id;
    private double money;
    private final List<ItemStack> items;
    private final List<String> commands;  // Run as the console, "{player}" replaced
    private String message;               // '&' colour codes allowed

    public Reward(String id) {
        this.id = id;
        this.items = new ArrayList<>();
        this.commands = new ArrayList<>();
    }

    /**
     * Gives everything this reward names. Money needs Vault and is skipped without it; items that
     * do not fit are dropped at the player's feet, as ShopItem.give does.
     */
    public void give(Player player, ArenaMaker plugin) {
        if (money > 0 && plugin.getVaultHook().isEnabled()) {
            plugin.getVaultHook().deposit(player, money);
        }

        for (ItemStack item : items) {
            HashMap<Integer, ItemStack> left = player.getInventory().addItem(item.clone());
            for (ItemStack drop : left.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }

        for (String command : commands) {
            String cmd = command.replace("{player}", player.getName());
            player.getServer().dispatchCommand(player.getServer().getConsoleSender(), cmd);
        }

        if (message != null && !message.isEmpty()) {
            Msg.send(player, ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Load a reward from its config section. Items are "MATERIAL" or "MATERIAL:amount"; entries
     * with an unknown material or a non-numeric amount are skipped.
     */
    public static Reward load(String id, ConfigurationSection section) {
        Reward reward = new Reward(id);
        reward.money = section.getDouble("money", 0);
        reward.message = section.getString("message");
        reward.commands.addAll(section.getStringList("commands"));

        for (String itemStr : section.getStringList("items")) {
            String[] parts = itemStr.split(":");
            Material mat = Material.matchMaterial(parts[0]);
            if (mat == null) continue;
            try {
                int amount = parts.length >= 2 ? Integer.parseInt(parts[1]) : 1;
                reward.items.add(new ItemStack(mat, amount));
            } catch (NumberFormatException ignored) {}
        }
        return reward;
    }
}
