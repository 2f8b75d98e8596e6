/*
 * Routes each /arena subcommand to a handler that reads or changes arenas through the plugin's
 * arena manager, and tab-completes the same subcommands. onCommand first turns away non-player
 * senders, then checks arena.admin for every subcommand except info, so bare /arena and unknown
 * words need the permission too. Handlers that take an arena id resolve it through arenaArg, which
 * reports the usage or a missing arena itself, so each handler only has to return on null. Through
 * the manager, setbounds and delete also create, replace or remove the arena's WorldGuard region,
 * and setbounds then shows the new bounds with the visualizer.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /arena and its tab completion. Everything but info is for players holding arena.admin;
 * info is open to every player, since [Info] signs run it as the player who clicks.
 */
public class ArenaCmd implements CommandExecutor, TabCompleter {

    private final ArenaMaker plugin;

    public ArenaCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        // Lowercasing lets "INFO" skip the permission check and match the switch just as "info"
        // does. With no arguments sub is "", which is not info, so the bare command still needs
        // arena.admin.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        if (!sub.equals("info") && !player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return true;
        }

        // Bare /arena opens the admin panel; it has no other opener.
        if (args.length == 0) {
            plugin.getAdminGUI().openMain(player);
            return true;
        }

        // Only subcommands with at least one argument reach here, so default shows help for any
        // unknown word and never for an empty command.
        switch (sub) {
            case "create" -> handleCreate(player, args);
            case "info" -> handleInfo(player, args);
            case "list" -> handleList(player);
            case "delete" -> handleDelete(player, args);
            case "edit" -> handleEdit(player, args);
            case "setbounds" -> handleSetBounds(player, args);
            case "maker" -> handleMaker(player, args);
            // The rest goes to /shop as typed, e.g. /arena shop create s2 runs /shop create s2.
            case "shop" -> player.performCommand(("shop " + String.join(" ", Arrays.copyOfRange(args, 1, args.length))).trim());
            default -> showHelp(player);
        }
        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Arena Commands");
        Msg.raw(player, Msg.SECONDARY + " /arena " + Msg.HIGHLIGHT + "- Open admin panel");
        Msg.raw(player, Msg.SECONDARY + " /arena list " + Msg.HIGHLIGHT + "- List all arenas");
        Msg.raw(player, Msg.SECONDARY + " /arena create <id> " + Msg.HIGHLIGHT + "- Create arena");
        Msg.raw(player, Msg.SECONDARY + " /arena delete <id> " + Msg.HIGHLIGHT + "- Delete arena and its region");
        Msg.raw(player, Msg.SECONDARY + " /arena info <id> " + Msg.HIGHLIGHT + "- View arena setup");
        Msg.raw(player, Msg.SECONDARY + " /arena edit <id> " + Msg.HIGHLIGHT + "- Open GUI editor");
        Msg.raw(player, Msg.SECONDARY + " /arena setbounds <id> " + Msg.HIGHLIGHT + "- Bounds from WorldEdit selection");
        Msg.raw(player, Msg.SECONDARY + " /arena maker <id> " + Msg.HIGHLIGHT + "- Toggle maker mode (click corners)");
        Msg.raw(player, Msg.SECONDARY + " /arena shop <subcommand> " + Msg.HIGHLIGHT + "- Same as /shop");
        Msg.raw(player, "");
    }

    /**
     * The arena named by args[1], or null after telling the player the usage or that it was not
     * found.
     */
    private Arena arenaArg(Player player, String[] args, String usage) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena " + usage);
            return null;
        }
        // The manager lowercases the id before the lookup, so "Arena1" finds the arena stored as
        // "arena1".
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) Msg.error(player, "Arena not found.");
        return arena;
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena create <id>");
            return;
        }
        // Ids are lowercased on create, so "Arena" and "arena" name the same arena.
        Arena arena = plugin.getArenaManager().create(args[1]);
        // Null means the lowercased id is taken; on success the manager has already written the
        // new arena to disk.
        if (arena == null) {
            Msg.error(player, "Arena already exists.");
            return;
        }
        Msg.success(player, "Created arena " + Msg.accent(arena.getId()));
        Msg.send(player, "Set it up with " + Msg.accent("/arena edit " + arena.getId()));
    }

    private void handleList(Player player) {
        // A live view of the manager's map, in creation order, so the count and the lines below
        // come from the same collection.
        Collection<Arena> arenas = plugin.getArenaManager().getAll();
        if (arenas.isEmpty()) {
            Msg.send(player, "No arenas created.");
            return;
        }
        Msg.raw(player, "");
        Msg.info(player, "Arenas (" + arenas.size() + ")");
        for (Arena arena : arenas) {
            Msg.raw(player, Msg.SECONDARY + " " + arena.getId() + " " + Msg.HIGHLIGHT + "("
                    + arena.getGameMode().getDisplay() + ", " + (arena.isEnabled() ? "enabled" : "disabled") + ")");
        }
        Msg.raw(player, "");
    }

    private void handleInfo(Player player, String[] args) {
        Arena arena = arenaArg(player, args, "info <id>");
        if (arena == null) return;

        String region = "None";
        // The region is looked up in pos1's world only, so an arena with just pos2 set always
        // shows "None", as does one whose region no longer exists.
        if (arena.getPos1() != null) {
            String id = plugin.getArenaManager().regionId(arena);
            if (plugin.getWGHook().regionExists(id, arena.getPos1().getWorld())) region = id;
        }
        Msg.raw(player, "");
        Msg.info(player, "Arena " + arena.getId());
        line(player, "Name", arena.getName());
        line(player, "Mode", arena.getGameMode().getDisplay());
        line(player, "Preset", arena.getPreset().getDisplay());
        line(player, "Enabled", arena.isEnabled() ? "yes" : "no");
        line(player, "Complete", arena.isComplete() ? "yes" : "no");
        // "Not set" appears only when both corners are missing. With one corner, each side goes
        // through locStr, e.g. pos1 at 10, 64, -5 and no pos2 prints "10, 64, -5 to Not set".
        line(player, "Bounds", arena.getPos1() == null && arena.getPos2() == null ? "Not set"
                : locStr(arena.getPos1()) + " to " + locStr(arena.getPos2()));
        line(player, "Spawn 1", locStr(arena.getSpawn1()));
        line(player, "Spawn 2", locStr(arena.getSpawn2()));
        line(player, "Lobby", locStr(arena.getLobby()));
        line(player, "Mob spawns", String.valueOf(arena.getMobSpawns().size()));
        line(player, "Players", arena.getMinPlayers() + "-" + arena.getMaxPlayers());
        line(player, "Region", region);
        Msg.raw(player, "");
    }

    private void line(Player player, String key, String value) {
        Msg.raw(player, Msg.SECONDARY + " " + key + ": " + Msg.HIGHLIGHT + value);
    }

    private void handleDelete(Player player, String[] args) {
        Arena arena = arenaArg(player, args, "delete <id>");
        if (arena == null) return;
        // The id from the found arena is already lowercase, so this removes the same entry; the
        // manager also drops its region when pos1 is set and saves the file. The boolean result is
        // not needed because the arena was just found.
        plugin.getArenaManager().delete(arena.getId());
        Msg.success(player, "Deleted arena " + Msg.accent(arena.getId()));
    }

    private void handleEdit(Player player, String[] args) {
        Arena arena = arenaArg(player, args, "edit <id>");
        if (arena == null) return;
        plugin.getAdminGUI().openArenaEdit(player, arena);
    }

    private void handleSetBounds(Player player, String[] args) {
        Arena arena = arenaArg(player, args, "setbounds <id>");
        if (arena == null) return;
        // Without WorldEdit there is no selection to read, so the player is pointed to maker mode,
        // where corners are set by clicking.
        if (!plugin.getWEHook().isEnabled()) {
            Msg.error(player, "WorldEdit is not installed. Use " + Msg.accent("/arena maker " + arena.getId()) + " instead.");
            return;
        }
        Location[] selection = plugin.getWEHook().getSelection(player);
        if (selection == null) {
            Msg.error(player, "Select the arena with WorldEdit first.");
            return;
        }
        // The selection's first and second points become pos1 and pos2. A null region means none
        // was made, but the bounds are still stored and saved, so the success line below is sent
        // either way.
        String region = plugin.getArenaManager().setBounds(arena, selection[0], selection[1]);
        Msg.success(player, "Bounds of " + Msg.accent(arena.getId()) + " set: "
                + locStr(selection[0]) + " to " + locStr(selection[1]));
        if (region != null) Msg.success(player, "WorldGuard region " + Msg.accent(region) + " saved.");
        plugin.getVisualizer().show(player, arena);
    }

    private void handleMaker(Player player, String[] args) {
        Arena arena = arenaArg(player, args, "maker <id>");
        if (arena == null) return;
        // One call turns maker mode on or off for this player and arena; clicks then set the
        // corners.
        plugin.getMakerMode().toggle(player, arena);
    }

    /**
     * Prints whole-block coordinates; null prints "Not set".
     */
    private String locStr(Location loc) {
        // Block coordinates are floored, so an x of -0.5 prints as -1.
        if (loc == null) return "Not set";
        return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Starts empty so that argument positions with no completions return an empty list.
        List<String> completions = new ArrayList<>();

        // Only the first word is matched by prefix against the lowercased input; an empty first
        // word offers all eight subcommands.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("list", "create", "delete", "info", "edit", "setbounds", "maker", "shop");
            String input = args[0].toLowerCase();
            completions = subs.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // create is left out because it takes a new id, not an existing arena.
            if (Arrays.asList("delete", "info", "edit", "setbounds", "maker").contains(sub)) {
                // Stored ids are lowercase, so lowercasing the input lets "AR" match "arena1".
                String input = args[1].toLowerCase();
                completions = plugin.getArenaManager().getAll().stream()
                        .map(Arena::getId)
                        .filter(id -> id.startsWith(input))
                        .collect(Collectors.toList());
            }
        }
        return completions;
    }
}
