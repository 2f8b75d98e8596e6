// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.boss;

public enum BarColor { BLUE, RED, GREEN, YELLOW, WHITE }
