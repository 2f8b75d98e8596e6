// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

public interface WorldGuardPlatform {
    RegionContainer getRegionContainer();
}
