/*
 * Routes /join for players. Bare /join opens the arena browser, and "leave" takes the sender out
 * of the queue. Any other word is looked up as an arena id and passed to QueueManager.addToQueue
 * after checks that it exists, is enabled and is not in use. An arena that a duel or game holds is
 * still queueable while its game session is in the waiting lobby.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /join: the arena browser, queueing for an arena and leaving the queue.
 */
public class JoinCmd implements CommandExecutor, TabCompleter {

    private final ArenaMaker plugin;

    public JoinCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        // Bare /join opens the arena browser.
        if (args.length == 0) {
            plugin.getJoinGUI().openArenas(player);
            return true;
        }

        // Checked before the arena lookup, so "leave" never reaches the arena lookup.
        if (args[0].equalsIgnoreCase("leave")) {
            if (!plugin.getQueueManager().isInQueue(player.getUniqueId())) {
                Msg.error(player, "You're not in a queue.");
                return true;
            }
            plugin.getQueueManager().removeFromQueue(player);
            Msg.success(player, "Left the queue.");
            return true;
        }

        // The same checks as clicking the arena in the browser.
        Arena arena = plugin.getArenaManager().get(args[0]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return true;
        }
        if (!arena.isEnabled()) {
            Msg.error(player, "Arena is disabled.");
            return true;
        }
        // Busy when either manager holds the arena; the lobby check below lets a waiting game
        // still take players.
        boolean busy = plugin.getDuelManager().isArenaBusy(arena.getId())
                || plugin.getGameManager().isArenaBusy(arena.getId());
        GameSession lobby = plugin.getGameManager().getArenaSession(arena.getId());
        // For example, a game in WAITING lets the player queue, while a running duel with no game
        // session refuses them.
        if (busy && (lobby == null || lobby.getState() != GameSession.State.WAITING)) {
            Msg.error(player, "Arena is currently in use.");
            return true;
        }

        // No message is sent from here after queueing.
        plugin.getQueueManager().addToQueue(player, arena);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String input = args[0].toLowerCase();
            List<String> options = new ArrayList<>();
            options.add("leave");
            for (Arena arena : plugin.getArenaManager().getAll()) options.add(arena.getId());
            // "leave" and the arena ids are matched by prefix against the lowercased input.
            completions = options.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList());
        }

        return completions;
    }
}
