// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
