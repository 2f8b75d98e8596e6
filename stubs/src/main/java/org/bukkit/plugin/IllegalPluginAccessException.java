// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String msg) { super(msg); }
}
