// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {}
