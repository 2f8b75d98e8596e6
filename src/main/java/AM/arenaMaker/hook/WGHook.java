/*
 * Puts optional WorldGuard region work behind a flag that the constructor sets once from whether a
 * WorldGuard plugin is present. Each method returns null, false or nothing when the flag is off,
 * and catches any Throwable from WGHandler, so class-loading errors and runtime failures both
 * become the same quiet "no result".
 */
package AM.arenaMaker.hook;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Hook para WorldGuard (opcional).
 * Esta clase siempre está instanciada pero WGHandler solo se carga si WorldGuard existe.
 */
public class WGHook {

    private boolean enabled;

    public WGHook() {
        // Checked only at construction; WorldGuard loaded afterwards is not detected.
        this.enabled = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String createRegion(String id, Location pos1, Location pos2) {
        if (!enabled) return null;
        try {
            // Yields whatever identifier WGHandler returns, or null on any failure.
            return WGHandler.createRegion(id, pos1, pos2);
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean removeRegion(String regionId, World world) {
        // A null id is answered as "no such region" without touching WorldGuard.
        if (!enabled || regionId == null) return false;
        try {
            return WGHandler.removeRegion(regionId, world);
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean regionExists(String regionId, World world) {
        if (!enabled || regionId == null) return false;
        try {
            return WGHandler.regionExists(regionId, world);
        } catch (Throwable t) {
            return false;
        }
    }

    public void updateRegionFlags(String regionId, World world, boolean pvpEnabled) {
        if (!enabled || regionId == null) return;
        try {
            WGHandler.updateRegionFlags(regionId, world, pvpEnabled);
        } catch (Throwable ignored) {}
    }
}
