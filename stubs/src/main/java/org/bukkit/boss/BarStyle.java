// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.boss;

public enum BarStyle { SOLID, SEGMENTED_10 }
