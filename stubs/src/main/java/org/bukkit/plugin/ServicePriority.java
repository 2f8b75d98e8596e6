// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
