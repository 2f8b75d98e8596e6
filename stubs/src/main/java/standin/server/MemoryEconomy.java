// Stand-in for an economy plug-in behind Vault (stubs/): balances in memory.
package standin.server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

public final class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    @Override public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }
    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
    @Override public String format(double amount) { return String.format(Locale.US, "$%,.2f", amount); }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
        if (balance < amount) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }

    /** The console's money verb. */
    void setBalance(UUID id, double amount) { balances.put(id, amount); }
}
