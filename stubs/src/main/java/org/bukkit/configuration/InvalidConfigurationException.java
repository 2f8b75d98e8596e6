// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String msg) { super(msg); }

    public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
