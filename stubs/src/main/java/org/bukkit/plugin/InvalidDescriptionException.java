// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause, String message) { super(message, cause); }
}
