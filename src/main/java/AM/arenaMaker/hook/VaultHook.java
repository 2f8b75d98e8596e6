package AM.arenaMaker.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Hook for Vault's economy (optional). Enabled only when Vault is present and an economy service
 * is registered.
 */
public class VaultHook {

    private Economy economy;

    /**
     * Checked only once at construction, like WEHook and WGHook.
     */
    public VaultHook() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public boolean has(OfflinePlayer player, double amount) {
        return economy != null && economy.has(player, amount);
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }

    /**
     * Moves money from one player to the other. Nothing moves when the payer cannot cover it.
     */
    public boolean transfer(OfflinePlayer from, OfflinePlayer to, double amount) {
        if (economy == null || !economy.has(from, amount)) return false;
        if (!economy.withdrawPlayer(from, amount).transactionSuccess()) return false;
        return economy.depositPlayer(to, amount).transactionSuccess();
    }

    /**
     * The economy's own format when Vault is enabled, else a plain "$12.50".
     */
    public String format(double amount) {
        if (economy != null) return economy.format(amount);
        return String.format("$%.2f", amount);
    }
}
