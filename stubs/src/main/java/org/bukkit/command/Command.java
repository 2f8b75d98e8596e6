// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
    /**
     * Abstract in this stub; Bukkit's Command gives a default that lists matching online player
     * names.
     */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

    public String getName() { return name; }
    public String getUsage() { return usage; }
}
