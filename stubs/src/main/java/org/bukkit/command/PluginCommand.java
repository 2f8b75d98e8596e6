// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        this.owningPlugin = owner;
    }

    /** Runs the executor; a false result sends the usage line, as Bukkit does. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws a CommandException here and then tests permission; this stub just returns
        // false.
        if (!owningPlugin.isEnabled()) return false;
        boolean ok;
        try {
            // No executor gives false here; Bukkit starts with the owning plugin as the executor.
            ok = executor != null && executor.onCommand(sender, this, label, args);
        } catch (Throwable t) {
            throw new CommandException("Unhandled exception executing command '" + label + "' in plugin " + owningPlugin.getName(), t);
        }
        if (!ok && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }

    /** The completer's list, or online player names matching the last argument when it gives null. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        if (result != null) return result;
        List<String> names = new ArrayList<>();
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        for (Player p : sender.getServer().getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(last)) names.add(p.getName());
        }
        return names;
    }

    public Plugin getPlugin() { return owningPlugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
