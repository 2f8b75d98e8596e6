// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in named "WorldGuard"; its regions live in WorldGuard.getInstance(). */
public class WorldGuardPlugin extends JavaPlugin {}
