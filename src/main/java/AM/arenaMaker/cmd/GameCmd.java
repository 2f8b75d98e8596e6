/*
 * Routes /game. Every subcommand acts on a session that GameManager tracks, so console senders are
 * refused. The first argument is lowercased once and checked against ADMIN_SUBS before the switch,
 * so the handlers do not check permission themselves. Start, end, forcewave and difficulty find
 * their session through findSession: an arena named in the arguments, or else the sender's own
 * game. Join picks a waiting session by arena or the first with room, and leave, ready and shop
 * act only on the sender's own session. Tab completion repeats the split, offering admin
 * subcommands, arena ids, modes and difficulty levels only to arena.admin holders.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.game.Difficulty;
import AM.arenaMaker.game.GameManager;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.GameSession;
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
 * Handles /game and its tab completion. Joining, leaving, listing, readying and the shop are for
 * every player; create, start, end, forcewave and difficulty need arena.admin.
 */
public class GameCmd implements CommandExecutor, TabCompleter {

    /**
     * Used only for tab completion; a new subcommand needs a case in the switch and an entry in
     * one of these lists.
     */
    private static final List<String> PLAYER_SUBS = Arrays.asList("join", "leave", "list", "ready", "shop");
    /**
     * Besides tab completion, this list gates onCommand: any sub in it needs arena.admin before
     * dispatch.
     */
    private static final List<String> ADMIN_SUBS = Arrays.asList("create", "start", "end", "forcewave", "difficulty");

    private final ArenaMaker plugin;

    public GameCmd(ArenaMaker plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console senders are refused because every subcommand acts on the sender's own session,
        // menus or messages.
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        // Bare /game opens the active games menu, as bare /shop opens the shop list.
        if (args.length == 0) {
            plugin.getJoinGUI().openGames(player);
            return true;
        }

        // Lowercased once so the permission check and the switch both ignore case.
        String sub = args[0].toLowerCase();

        // Words in neither list are not admin subs, so they pass this check and reach showHelp.
        if (ADMIN_SUBS.contains(sub) && !player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return true;
        }

        switch (sub) {
            case "create" -> handleCreate(player, args);
            case "join" -> handleJoin(player, args);
            case "leave" -> handleLeave(player);
            case "list" -> handleList(player);
            case "ready" -> handleReady(player);
            case "shop" -> handleShop(player);
            case "start" -> handleStart(player, args);
            case "end" -> handleEnd(player, args);
            case "forcewave" -> handleForceWave(player, args);
            case "difficulty" -> handleDifficulty(player, args);
            default -> showHelp(player);
        }
        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Game Commands");
        Msg.raw(player, Msg.SECONDARY + " /game join [arena] " + Msg.HIGHLIGHT + "- Join a waiting game");
        Msg.raw(player, Msg.SECONDARY + " /game leave " + Msg.HIGHLIGHT + "- Leave your game");
        Msg.raw(player, Msg.SECONDARY + " /game list " + Msg.HIGHLIGHT + "- List active games");
        Msg.raw(player, Msg.SECONDARY + " /game ready " + Msg.HIGHLIGHT + "- Toggle ready");
        Msg.raw(player, Msg.SECONDARY + " /game shop " + Msg.HIGHLIGHT + "- Open the points shop");
        // The admin lines are shown only to holders of arena.admin, the same permission that gates
        // those subcommands.
        if (player.hasPermission("arena.admin")) {
            Msg.raw(player, Msg.SECONDARY + " /game create <arena> [mode] " + Msg.HIGHLIGHT + "- Open a game");
            Msg.raw(player, Msg.SECONDARY + " /game start [arena] " + Msg.HIGHLIGHT + "- Start the countdown");
            Msg.raw(player, Msg.SECONDARY + " /game end [arena] " + Msg.HIGHLIGHT + "- End a game");
            Msg.raw(player, Msg.SECONDARY + " /game forcewave [arena] " + Msg.HIGHLIGHT + "- Start the next wave now");
            Msg.raw(player, Msg.SECONDARY + " /game difficulty <level> [arena] " + Msg.HIGHLIGHT + "- Set a waiting game's difficulty");
        }
        Msg.raw(player, "");
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /game create <arena> [mode]");
            return;
        }
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) { Msg.error(player, "Arena not found."); return; }

        // Without a mode argument the arena's own mode is used. fromName falls back to DUEL, so a
        // name it did not match exactly is refused instead.
        GameMode mode = arena.getGameMode();
        // For example, "/game create pit xyz" gets DUEL back from fromName; "DUEL" differs from
        // "xyz", so it is refused, while "duel" in any case is accepted.
        if (args.length >= 3) {
            mode = GameMode.fromName(args[2]);
            if (!mode.name().equalsIgnoreCase(args[2])) {
                Msg.error(player, "Invalid mode.");
                Msg.send(player, "Modes: " + Arrays.stream(GameMode.values()).map(Enum::name).collect(Collectors.joining(", ")));
                return;
            }
        }

        // An arena holds one game or one duel at a time; createSession returns null while busy.
        GameSession session = plugin.getDuelManager().isArenaBusy(arena.getId())
                ? null : plugin.getGameManager().createSession(arena, mode);
        if (session == null) {
            Msg.error(player, "Arena is currently in use.");
            return;
        }
        Msg.success(player, "Created " + mode.getDisplay() + " game in " + Msg.accent(arena.getName())
                + ". Join with " + Msg.accent("/game join " + arena.getId()));
    }

    private void handleJoin(Player player, String[] args) {
        GameManager games = plugin.getGameManager();
        if (games.isInGame(player.getUniqueId())) {
            Msg.error(player, "You're already in a game.");
            return;
        }

        // Stays null when nothing matches; both paths end at the same check below.
        GameSession session = null;
        if (args.length >= 2) {
            Arena arena = plugin.getArenaManager().get(args[1]);
            if (arena == null) { Msg.error(player, "Arena not found."); return; }
            // Returns the arena's waiting session, or opens one on an auto-cycle arena.
            session = games.getOrCreateAutoSession(arena);
        } else {
            // Without an arena the first waiting game with room is taken.
            for (GameSession s : games.getActiveSessions()) {
                // The first match in the iteration order of getActiveSessions wins.
                if (s.getState() == GameSession.State.WAITING && s.getPlayerCount() < s.getArena().getMaxPlayers()) {
                    session = s;
                    break;
                }
            }
        }

        // The named-arena path can return a session that is already running, so its state is
        // checked again here.
        if (session == null || session.getState() != GameSession.State.WAITING) {
            Msg.error(player, "No open game to join.");
            return;
        }

        // The named-arena path does not check capacity here; any refusal comes back from
        // joinSession as false.
        if (games.joinSession(player, session)) {
            Msg.success(player, "Joined game in " + Msg.accent(session.getArena().getName()) + "!");
        } else {
            Msg.error(player, "Failed to join game.");
        }
    }

    private void handleLeave(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            Msg.error(player, "You're not in a game.");
            return;
        }
        // Only reached for a player in a game, so the success message always follows a real leave.
        plugin.getGameManager().leaveSession(player);
        Msg.success(player, "You left the game.");
    }

    private void handleList(Player player) {
        Collection<GameSession> sessions = plugin.getGameManager().getActiveSessions();
        if (sessions.isEmpty()) {
            Msg.send(player, "No active games.");
            return;
        }
        Msg.raw(player, "");
        Msg.info(player, "Games (" + sessions.size() + ")");
        for (GameSession s : sessions) {
            Msg.raw(player, Msg.SECONDARY + " " + s.getArena().getId() + " " + Msg.HIGHLIGHT
                    + s.getMode().getDisplay() + Msg.SECONDARY + " - " + s.getState().name().toLowerCase()
                    + " " + Msg.HIGHLIGHT + "(" + s.getPlayerCount() + "/" + s.getArena().getMaxPlayers() + ")");
        }
        Msg.raw(player, "");
    }

    private void handleReady(Player player) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) { Msg.error(player, "You're not in a game."); return; }
        // No message is sent from here.
        session.toggleReady(player);
    }

    private void handleShop(Player player) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) { Msg.error(player, "You're not in a game."); return; }
        // Opens the shop that belongs to the player's current session.
        plugin.getShopGUI().open(player, session.getShop());
    }

    private void handleStart(Player player, String[] args) {
        // Index 1 means "/game start pit" names arena pit, and "/game start" uses the sender's own
        // game.
        GameSession session = findSession(player, args, 1);
        if (session == null) return;
        if (session.getState() != GameSession.State.WAITING) {
            Msg.error(player, "Game already started.");
            return;
        }
        // For example, with a minimum of 2 and one player joined, the start is refused and shows
        // "Need 2."
        if (session.getPlayerCount() < session.getArena().getMinPlayers()) {
            Msg.error(player, "Not enough players. Need " + session.getArena().getMinPlayers() + ".");
            return;
        }
        session.start();
        Msg.success(player, "Game starting!");
    }

    private void handleEnd(Player player, String[] args) {
        GameSession session = findSession(player, args, 1);
        if (session == null) return;
        // No state check: a game can be ended while waiting or while running.
        session.end();
        Msg.success(player, "Game ended!");
    }

    private void handleForceWave(Player player, String[] args) {
        GameSession session = findSession(player, args, 1);
        if (session == null) return;
        // Only a prep phase waiting for ready-up has a next wave to force.
        if (!session.isAwaitingReady()) {
            Msg.error(player, "No wave is waiting to start.");
            return;
        }
        session.forceStartNextWave();
        // Only a sender outside the session gets this confirmation.
        if (!session.isPlayer(player.getUniqueId())) Msg.success(player, "Wave force-started.");
    }

    private void handleDifficulty(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /game difficulty <level> [arena]");
            Msg.send(player, "Levels: " + Arrays.stream(Difficulty.values()).map(Enum::name).collect(Collectors.joining(", ")));
            return;
        }
        // Difficulty.fromName gives null for an unknown name, unlike GameMode.fromName above.
        Difficulty difficulty = Difficulty.fromName(args[1]);
        if (difficulty == null) {
            Msg.error(player, "Invalid difficulty.");
            return;
        }
        // Index 2 because args[1] holds the level: "/game difficulty hard pit" names arena pit.
        GameSession session = findSession(player, args, 2);
        if (session == null) return;
        // Lives and multipliers are taken when the game begins, so the level is fixed from then on.
        if (session.getState() != GameSession.State.WAITING) {
            Msg.error(player, "Difficulty can only be changed before the game starts.");
            return;
        }
        session.setDifficulty(difficulty);
        Msg.success(player, "Difficulty set to " + difficulty.getFormatted());
    }

    /**
     * The session of the arena named at args[index], or the player's own session when no arena is
     * given. Tells the player and returns null when there is none.
     */
    private GameSession findSession(Player player, String[] args, int index) {
        // An arena was given when the array reaches past index: {start, pit} has length 2 > 1.
        if (args.length > index) {
            Arena arena = plugin.getArenaManager().get(args[index]);
            if (arena == null) { Msg.error(player, "Arena not found."); return null; }
            // The arena's session in any state; callers check the state they need.
            GameSession session = plugin.getGameManager().getArenaSession(arena.getId());
            if (session == null) Msg.error(player, "No game in that arena.");
            return session;
        }
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) Msg.error(player, "You're not in a game. Name an arena.");
        return session;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        // Read once, because both the subcommand list and the argument suggestions depend on it.
        boolean admin = sender.hasPermission("arena.admin");

        if (args.length == 1) {
            List<String> subs = new ArrayList<>(PLAYER_SUBS);
            if (admin) subs.addAll(ADMIN_SUBS);
            String input = args[0].toLowerCase();
            // The lists hold lower-case names and input is lowercased, so matching ignores what
            // the player typed in capitals.
            completions = subs.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String input = args[1].toLowerCase();
            // The arena is the second argument for join and for the admin subcommands that take
            // one; difficulty takes a level there instead.
            if (sub.equals("join") || (admin && Arrays.asList("create", "start", "end", "forcewave").contains(sub))) {
                completions = arenaIds(input);
            } else if (admin && sub.equals("difficulty")) {
                completions = Arrays.stream(Difficulty.values()).map(Enum::name)
                        .filter(n -> n.toLowerCase().startsWith(input)).collect(Collectors.toList());
            }
        } else if (args.length == 3 && admin) {
            String sub = args[0].toLowerCase();
            String input = args[2].toLowerCase();
            if (sub.equals("create")) {
                completions = Arrays.stream(GameMode.values()).map(Enum::name)
                        .filter(n -> n.toLowerCase().startsWith(input)).collect(Collectors.toList());
            } else if (sub.equals("difficulty")) {
                completions = arenaIds(input);
            }
        }
        // Never null, so Bukkit does not fall back to player names.
        return completions;
    }

    /**
     * Callers pass lowercased input, and ids are matched by prefix as stored.
     */
    private List<String> arenaIds(String input) {
        return plugin.getArenaManager().getAll().stream()
                .map(Arena::getId)
                .filter(id -> id.startsWith(input))
                .collect(Collectors.toList());
    }
}
