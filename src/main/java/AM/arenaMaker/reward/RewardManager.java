package AM.arenaMaker.reward;

import AM.arenaMaker.ArenaMaker;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Looks rewards up in the "rewards" section of config.yml.
 */
public class RewardManager {

    private final ArenaMaker plugin;

    public RewardManager(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    /**
     * Read from the live config on every call, so a config reload applies at once. Null when
     * rewards.<id> is not a section.
     */
    public Reward get(String id) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("rewards." + id);
        if (section == null) return null;
        return Reward.load(id, section);
    }
}
