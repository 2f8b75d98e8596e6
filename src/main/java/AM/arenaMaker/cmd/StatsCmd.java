/*
 * Handles the /stats command for players. With no arguments it opens the caller's stats menu. With
 * "top" it opens a leaderboard, for a category given in any case. Any other input gets a usage
 * line. Tab completion suggests "top" and then the category names.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /stats: the player's own stats menu, or a leaderboard with /stats top [category].
 */
public class StatsCmd implements CommandExecutor, TabCompleter {

    /**
     * Only the usage line and tab completion read this list. The category passed to
     * openLeaderboard is never checked against it.
     */
    private static final List<String> CATEGORIES = Arrays.asList("wins", "kills", "elo", "streak", "earnings", "kdr");

    private final ArenaMaker plugin;

    public StatsCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only players are served, since both menus open for a player.
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        if (args.length == 0) {
            plugin.getStatsGUI().open(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("top")) {
            // ELO when no category is given; StatsGUI shows ELO for any name it does not know.
            plugin.getStatsGUI().openLeaderboard(player, args.length >= 2 ? args[1].toLowerCase() : "elo");
            return true;
        }

        // This prints "Usage: /stats [top <wins|kills|elo|streak|earnings|kdr>]".
        Msg.error(player, "Usage: /stats [top <" + String.join("|", CATEGORIES) + ">]");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // An empty first argument still suggests "top", since every string starts with "".
            if ("top".startsWith(args[0].toLowerCase())) completions.add("top");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("top")) {
            String input = args[1].toLowerCase();
            // For example, "k" gives kills and kdr, and an empty argument gives all six.
            completions = CATEGORIES.stream().filter(c -> c.startsWith(input)).collect(Collectors.toList());
        }

        // Other argument counts get an empty list.
        return completions;
    }
}
