// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    private Flags() {}

    public static final StateFlag PVP = new StateFlag("pvp", false);
}
