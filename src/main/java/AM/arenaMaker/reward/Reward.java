package AM.arenaMaker.reward;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.util.Msg;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * A reward as configured under rewards.<id> in config.yml: money and a message, each optional.
 */
public class Reward {

    private final String id;
    private double money;
    private String message;               // '&' colour codes allowed

    public Reward(String id) {
        this.id = id;
    }

    /** Gives the money and sends the message. Money needs Vault and is skipped without it. */
    public void give(Player player, ArenaMaker plugin) {
        if (money > 0 && plugin.getVaultHook().isEnabled()) {
            plugin.getVaultHook().deposit(player, money);
        }

        if (message != null && !message.isEmpty()) {
            Msg.send(player, ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /** Load a reward from its config section. */
    public static Reward load(String id, ConfigurationSection section) {
        Reward reward = new Reward(id);
        reward.money = section.getDouble("money", 0);
        reward.message = section.getString("message");
        return reward;
    }
}
