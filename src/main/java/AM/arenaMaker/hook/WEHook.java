package AM.arenaMaker.hook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Hook para WorldEdit (opcional).
 * Esta clase siempre está instanciada pero WEHandler solo se carga si WorldEdit existe.
 */
public class WEHook {

    private boolean enabled;

    public WEHook() {
        this.enabled = Bukkit.getPluginManager().getPlugin("WorldEdit") != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns null whenever WorldEdit is absent, there is no selection, or the handler call
     * throws.
     */
    public Location[] getSelection(Player player) {
        if (!enabled) return null;
        try {
            return WEHandler.getSelection(player);
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean hasSelection(Player player) {
        return getSelection(player) != null;
    }
}
