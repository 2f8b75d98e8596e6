/*
 * Routes /duel for players: the first argument picks accept, deny or menu, and any other word is
 * taken as the name of the player to challenge. A challenge checks that both players are free,
 * then reads an optional wager and checks the economy. It then chooses the arena, kit and duration
 * and passes them to the duel manager's sendRequest. Accepting repeats the busy and funds checks
 * before acceptRequest, and only a match that really started is recorded as wagered in the stats.
 * The helpers opponent, canAfford and isBusy tell the player why a check failed, so callers only
 * return.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.duel.DuelRequest;
import AM.arenaMaker.hook.VaultHook;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /duel and its tab completion: challenges, accepting and denying them, and the duel
 * settings menu. Any player may use it.
 */
public class DuelCmd implements CommandExecutor, TabCompleter {

    /**
     * The only state; each manager is fetched through it on every call, so nothing is cached here.
     */
    private final ArenaMaker plugin;

    /**
     * A word that equals accept, deny or menu in any case goes to that subcommand, even when an
     * online player has that name.
     */
    public DuelCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Anything that is not a subcommand is taken as the name of the player to challenge.
        switch (args[0].toLowerCase()) {
            // An unmatched word goes to handleChallenge with the whole args array, so args[0] is
            // the target and args[1] the optional wager.
            case "accept" -> handleAccept(player);
            case "deny" -> handleDeny(player);
            case "menu" -> handleMenu(player, args);
            default -> handleChallenge(player, args);
        }
        // Always true, so Bukkit never prints the command's usage line; every handler sends its
        // own error.
        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Duel Commands");
        Msg.raw(player, Msg.SECONDARY + " /duel <player> [wager] " + Msg.HIGHLIGHT + "- Challenge a player");
        Msg.raw(player, Msg.SECONDARY + " /duel accept " + Msg.HIGHLIGHT + "- Accept a challenge");
        Msg.raw(player, Msg.SECONDARY + " /duel deny " + Msg.HIGHLIGHT + "- Deny a challenge");
        Msg.raw(player, Msg.SECONDARY + " /duel menu <player> " + Msg.HIGHLIGHT + "- Open duel settings");
        Msg.raw(player, "");
    }

    private void handleChallenge(Player player, String[] args) {
        // opponent has already told the player why when it returns null.
        Player target = opponent(player, args[0]);
        if (target == null) return;
        // The challenger's own state is checked before the target's, so the message names who is
        // busy.
        if (plugin.getDuelManager().isInMatch(player.getUniqueId())) {
            Msg.error(player, "You're already in a match.");
            return;
        }
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            Msg.error(player, "You're already in a game.");
            return;
        }
        if (plugin.getDuelManager().isInMatch(target.getUniqueId())
                || plugin.getGameManager().isInGame(target.getUniqueId())) {
            Msg.error(player, target.getName() + " is busy.");
            return;
        }

        // Zero means no money is involved: "/duel Alex" keeps 0, and "/duel Alex 50" parses to
        // 50.0.
        double wager = 0;
        if (args.length >= 2) {
            try { wager = Double.parseDouble(args[1]); }
            catch (NumberFormatException e) { Msg.error(player, "Invalid wager."); return; }
            // A negative wager would pay the loser, so it is refused like a non-number.
            if (wager < 0) { Msg.error(player, "Invalid wager."); return; }
        }

        VaultHook vault = plugin.getVaultHook();
        // A zero wager skips the economy, so duels without wagers work without Vault enabled.
        if (wager > 0) {
            if (!vault.isEnabled()) {
                Msg.error(player, "Wagers need an economy plugin.");
                return;
            }
            if (!canAfford(player, target, wager)) return;
        }

        Arena arena = plugin.getDuelManager().findAvailableArena();
        if (arena == null) {
            Msg.error(player, "No arena available.");
            return;
        }

        // The kit picked in the duel menu, else the arena's own kit; the arena's time limit, or
        // without one the configured default.
        Kit kit = plugin.getMenuManager().takeSelectedKit(player);
        // The kit stays null when the menu gave none and the arena names no kit; sendRequest
        // receives it as is.
        if (kit == null && arena.getKitId() != null) kit = plugin.getKitManager().get(arena.getKitId());
        // For example, an arena time limit of 0 with no duel.default-duration in the config gives
        // 120.
        int duration = arena.getTimeLimit() > 0 ? arena.getTimeLimit()
                : plugin.getConfig().getInt("duel.default-duration", 120);

        if (!plugin.getDuelManager().sendRequest(player, target, arena, kit, wager, duration)) {
            Msg.error(player, "Could not send the duel request.");
            return;
        }

        // Left empty when there is no wager, so both messages end at the name; vault.format is
        // reached only when wager > 0, and so only when Vault is enabled.
        String wagerText = wager > 0 ? " for " + Msg.accent(vault.format(wager)) : "";
        // Read only for the target's message, with 60 as the default.
        int timeout = plugin.getConfig().getInt("duel.request-timeout", 60);
        Msg.success(player, "Duel request sent to " + Msg.accent(target.getName()) + wagerText);
        Msg.info(target, Msg.accent(player.getName()) + " challenged you to a duel in "
                + Msg.accent(arena.getName()) + wagerText);
        Msg.send(target, "Type " + Msg.accent("/duel accept") + " or " + Msg.accent("/duel deny")
                + " within " + timeout + "s.");
    }

    private void handleAccept(Player player) {
        // The pending request looked up for this player; its sender is the challenger.
        DuelRequest request = plugin.getDuelManager().getRequest(player);
        if (request == null) {
            Msg.error(player, "No pending duel request.");
            return;
        }
        // Null when the challenger has gone offline; the busy and funds checks then skip them, and
        // the accept still goes to acceptRequest.
        Player challenger = Bukkit.getPlayer(request.getSender());

        // Either side may have gone into a match or a game since the challenge; a match started now
        // would pull that player out of it.
        if (isBusy(player)) {
            Msg.error(player, "You're already in a match or game.");
            return;
        }
        if (challenger != null && isBusy(challenger)) {
            Msg.error(player, challenger.getName() + " is busy.");
            return;
        }
        // Money may have moved since the challenge: both sides must still cover the wager.
        if (request.getWager() > 0 && !canAfford(player, challenger, request.getWager())) return;

        // A match that cancels itself at once (an incomplete arena) leaves nobody in a match.
        if (!plugin.getDuelManager().acceptRequest(player)
                || !plugin.getDuelManager().isInMatch(player.getUniqueId())) {
            Msg.error(player, "Could not start the duel.");
            return;
        }

        // The wager counts as wagered for both sides once the duel is on.
        plugin.getStatsManager().get(request.getSender()).addWagered(request.getWager());
        plugin.getStatsManager().get(request.getTarget()).addWagered(request.getWager());

        Msg.success(player, "Duel accepted!");
        if (challenger != null) {
            Msg.success(challenger, Msg.accent(player.getName()) + " accepted your duel!");
        }
    }

    /** Whether the player and the other side (when online) can cover the wager; tells the player who can't. */
    private boolean canAfford(Player player, Player other, double wager) {
        // The player is checked first, so when neither side can pay, only the player's own message
        // is sent.
        if (!plugin.getVaultHook().has(player, wager)) {
            Msg.error(player, "You can't afford that wager.");
            return false;
        }
        if (other != null && !plugin.getVaultHook().has(other, wager)) {
            Msg.error(player, other.getName() + " can't afford that wager.");
            return false;
        }
        return true;
    }

    /**
     * The same two checks handleChallenge makes inline: a duel match or a game session.
     */
    private boolean isBusy(Player p) {
        return plugin.getDuelManager().isInMatch(p.getUniqueId()) || plugin.getGameManager().isInGame(p.getUniqueId());
    }

    private void handleDeny(Player player) {
        DuelRequest request = plugin.getDuelManager().getRequest(player);
        if (request == null) {
            Msg.error(player, "No pending duel request.");
            return;
        }
        // request was read before this call, so its sender is still known for the notice below.
        plugin.getDuelManager().denyRequest(player);
        Msg.send(player, "Duel request denied.");
        Player challenger = Bukkit.getPlayer(request.getSender());
        if (challenger != null) {
            Msg.error(challenger, player.getName() + " denied your duel request.");
        }
    }

    /** The online player of that name other than the player, or null after telling the player why not. */
    private Player opponent(Player player, String name) {
        Player target = Bukkit.getPlayer(name);
        if (target == null) {
            Msg.error(player, "Player not found.");
            return null;
        }
        // Compared by UUID, so one player cannot reach themselves through a second name.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            Msg.error(player, "You can't duel yourself.");
            return null;
        }
        return target;
    }

    /**
     * The menu's kit choice is later picked up by takeSelectedKit when this player sends a
     * challenge.
     */
    private void handleMenu(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /duel menu <player>");
            return;
        }
        Player target = opponent(player, args[1]);
        if (target == null) return;
        plugin.getMenuManager().openDuelMenu(player, target);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Stays empty for every argument position except the two handled below.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            String input = args[0].toLowerCase();
            // Subcommands first, then every online player except the sender, all filtered by a
            // case-insensitive prefix.
            List<String> options = new ArrayList<>(List.of("accept", "deny", "menu"));
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.equals(sender)) options.add(p.getName());
            }
            completions = options.stream().filter(s -> s.toLowerCase().startsWith(input)).collect(Collectors.toList());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("menu")) {
            String input = args[1].toLowerCase();
            completions = Bukkit.getOnlinePlayers().stream()
                .filter(p -> !p.equals(sender))
                .map(Player::getName)
                .filter(n -> n.toLowerCase().startsWith(input))
                .collect(Collectors.toList());
        }

        return completions;
    }
}
