/*
 * Routes /kit for players holding arena.admin. Bare /kit opens the admin GUI's kit list; list
 * prints each kit's id and name. create builds a kit from the sender through
 * KitManager.createFromPlayer, delete removes one by id, and edit opens the GUI editor for an
 * existing kit. Ids are lowercased before create and delete, so "/kit create PvP" stores pvp. Tab
 * completion offers the four subcommands, then existing kit ids for delete and edit.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /kit and its tab completion. Commands are for players holding arena.admin; KitManager
 * saves every change immediately.
 */
public class KitCmd implements CommandExecutor, TabCompleter {

    private final ArenaMaker plugin;

    public KitCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console senders are refused because kits are built from and shown to a player.
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        // Checked once before dispatch, so every subcommand, list included, needs arena.admin.
        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return true;
        }

        // Bare /kit opens the GUI list instead of printing help.
        if (args.length == 0) {
            plugin.getAdminGUI().openKitList(player);
            return true;
        }

        // Lowercased, so "/kit LIST" also lists; an unknown word shows help.
        switch (args[0].toLowerCase()) {
            case "list" -> handleList(player);
            case "create" -> handleCreate(player, args);
            case "delete" -> handleDelete(player, args);
            case "edit" -> handleEdit(player, args);
            default -> showHelp(player);
        }
        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Kit Commands");
        Msg.raw(player, Msg.SECONDARY + " /kit " + Msg.HIGHLIGHT + "- Open kit menu");
        Msg.raw(player, Msg.SECONDARY + " /kit list " + Msg.HIGHLIGHT + "- List all kits");
        Msg.raw(player, Msg.SECONDARY + " /kit create <id> " + Msg.HIGHLIGHT + "- Create kit from your inventory");
        Msg.raw(player, Msg.SECONDARY + " /kit delete <id> " + Msg.HIGHLIGHT + "- Delete kit");
        Msg.raw(player, Msg.SECONDARY + " /kit edit <id> " + Msg.HIGHLIGHT + "- Open GUI editor");
        Msg.raw(player, "");
    }

    private void handleList(Player player) {
        Collection<Kit> kits = plugin.getKitManager().getAll();
        if (kits.isEmpty()) {
            Msg.send(player, "No kits created.");
            return;
        }
        Msg.raw(player, "");
        Msg.info(player, "Kits (" + kits.size() + ")");
        for (Kit kit : kits) {
            Msg.raw(player, Msg.SECONDARY + " " + kit.getId() + " " + Msg.HIGHLIGHT + "(" + kit.getName() + ")");
        }
        Msg.raw(player, "");
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit create <id>");
            return;
        }
        // Lowercased so "PvP" and "pvp" are the same kit id.
        String id = args[1].toLowerCase();
        // createFromPlayer returns null for an existing id.
        if (plugin.getKitManager().createFromPlayer(id, player) == null) {
            Msg.error(player, "Kit already exists.");
            return;
        }
        Msg.success(player, "Created kit " + Msg.accent(id) + " from your inventory");
    }

    private void handleDelete(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit delete <id>");
            return;
        }
        String id = args[1].toLowerCase();
        // delete returns false for an id that has no kit, which is reported as not found.
        if (!plugin.getKitManager().delete(id)) {
            Msg.error(player, "Kit not found.");
            return;
        }
        Msg.success(player, "Deleted kit " + Msg.accent(id));
    }

    private void handleEdit(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit edit <id>");
            return;
        }
        // The id is passed as typed here, without lowercasing.
        Kit kit = plugin.getKitManager().get(args[1]);
        if (kit == null) { Msg.error(player, "Kit not found."); return; }

        plugin.getAdminGUI().openKitEdit(player, kit);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            List<String> subs = Arrays.asList("list", "create", "delete", "edit");
            String input = args[0].toLowerCase();
            // Subcommands are matched by prefix against the lowercased input, so "/kit d"
            // completes to delete.
            completions = subs.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList());
        } else if (args.length == 2) {
            // create is left out because it takes a new id, not an existing kit.
            if (Arrays.asList("delete", "edit").contains(args[0].toLowerCase())) {
                String input = args[1].toLowerCase();
                // Kit ids are matched by prefix as stored against the lowercased input.
                completions = plugin.getKitManager().getAll().stream()
                    .map(Kit::getId)
                    .filter(id -> id.startsWith(input))
                    .collect(Collectors.toList());
            }
        }

        // An empty list rather than null for every other argument position.
        return completions;
    }
}
