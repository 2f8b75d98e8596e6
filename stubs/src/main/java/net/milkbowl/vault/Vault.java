// Stand-in for the Vault API (stubs/): only the members ArenaMaker calls.
package net.milkbowl.vault;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import net.milkbowl.vault.economy.Economy;
import standin.server.MemoryEconomy;

/** The plug-in named "Vault", with an in-memory economy registered as the Economy service. */
public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
    }
}
