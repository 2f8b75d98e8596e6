// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.command;

public class CommandException extends RuntimeException {
    public CommandException(String msg, Throwable cause) { super(msg, cause); }
}
