// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
