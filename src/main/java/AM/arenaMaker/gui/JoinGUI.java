package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class JoinGUI implements Listener {

    private final ArenaMaker plugin;
    /**
     * These titles also identify the menus: onClick compares the open view's title to these exact
     * strings, colour codes included, so they must stay distinct from every other inventory title
     * the plugin uses.
     */
    private static final String ARENA_TITLE = ChatColor.DARK_AQUA + "Arenas";
    private static final String GAME_TITLE  = ChatColor.DARK_AQUA + "Active Games";

    /**
     * Registers itself as an event listener, so a second instance would also receive every click
     * and handle it twice.
     */
    public JoinGUI(ArenaMaker plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Lays out enabled arenas from slot 9 onward, puts the header at slot 4 and the buttons in the
     * bottom row, then borders the remaining edge slots with panes.
     */
    public void openArenas(Player player) {
        List<Arena> arenas = plugin.getArenaManager().getAll().stream()
                .filter(Arena::isEnabled).toList();

        int needed = arenas.size() + 17;
        // At least three rows and at most six, keeping one row above the arenas for the header and
        // one below for the buttons. Example: 5 arenas gives needed 22, so (2+1)*9 = 27, and 10
        // give 27, so (3+1)*9 = 36.
        int size   = Math.max(27, (needed / 9 + 1) * 9);
        // Caps the menu at six rows, the largest chest size. For example, 40 arenas give needed 57
        // and (6+1)*9 = 63, which is cut to 54.
        size       = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, ARENA_TITLE);

        // Arenas fill slots 9 up to size-10, so the top row stays free for the header and the
        // bottom row for the buttons. At 54 slots that leaves room for 36 arenas, and any beyond
        // that are not shown.
        int slot = 9;
        int max  = size - 9;

        for (Arena arena : arenas) {
            if (slot >= max) break;

            // An arena counts as busy if either a duel or a game holds it; onClick repeats the
            // same test when the item is clicked.
            boolean busy      = plugin.getDuelManager().isArenaBusy(arena.getId())
                             || plugin.getGameManager().isArenaBusy(arena.getId());
            int queueSize     = plugin.getQueueManager().getQueueSize(arena.getId());
            GameSession arenaSession = plugin.getGameManager().getArenaSession(arena.getId());
            // Players already in a waiting lobby; zero when the arena has no session or its
            // session has moved past WAITING.
            int inLobby = (arenaSession != null && arenaSession.getState() == GameSession.State.WAITING)
                    ? arenaSession.getPlayerCount() : 0;

            Material  mat;
            String    status;

            // A waiting lobby takes priority over busy, so an arena whose game is still gathering
            // players shows green and joinable even if the game manager reports it busy.
            if (arenaSession != null && arenaSession.getState() == GameSession.State.WAITING) {
                mat    = Material.LIME_STAINED_GLASS_PANE;
                status = ChatColor.GREEN + "Open Lobby";
            } else if (busy) {
                mat    = Material.ORANGE_STAINED_GLASS_PANE;
                status = ChatColor.GOLD + "In Progress";
            } else {
                mat    = Material.LIGHT_BLUE_STAINED_GLASS_PANE;
                status = ChatColor.AQUA + "Available";
            }

            ItemStack item = new ItemStack(mat);
            ItemMeta  meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + arena.getName());

                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.DARK_GRAY + "─────────────────");
                lore.add(ChatColor.GRAY + "Mode " + ChatColor.WHITE +
                        arena.getGameMode().getDisplay());
                lore.add(ChatColor.GRAY + "Preset " + ChatColor.WHITE +
                        arena.getPreset().getDisplay());
                lore.add(ChatColor.GRAY + "Players " + ChatColor.WHITE +
                        arena.getMinPlayers() + "-" + arena.getMaxPlayers());
                if (arena.isAutoStart())
                    lore.add(ChatColor.GREEN + "✦ Auto-cycle enabled");
                if (arena.getMaxWaves() > 0)
                    lore.add(ChatColor.GRAY + "Waves " + ChatColor.WHITE + arena.getMaxWaves());
                lore.add(ChatColor.DARK_GRAY + "─────────────────");
                lore.add(ChatColor.GRAY + "Status " + status);
                if (inLobby > 0)
                    lore.add(ChatColor.GRAY + "In Lobby " + ChatColor.YELLOW + inLobby + "/" + arena.getMaxPlayers());
                if (queueSize > 0)
                    lore.add(ChatColor.GRAY + "Queue " + ChatColor.YELLOW + queueSize + " waiting");
                lore.add("");

                // Uses the same condition as the click-time check in onClick, so the hint shown
                // here matches whether a click will queue the player or show an error.
                if (busy && (arenaSession == null || arenaSession.getState() != GameSession.State.WAITING)) {
                    lore.add(ChatColor.RED + "✖ In progress");
                } else {
                    lore.add(ChatColor.GREEN + "▶ Click to join");
                }
                // The arena id is written directly as the last lore line, in the format getData
                // expects. It has to stay last, because getData reads only the final line, and an
                // item whose meta was null gets no id and ignores clicks.
                lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + arena.getId());

                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot++, item);
        }

        // Header
        ItemStack header = new ItemStack(Material.NETHER_STAR);
        ItemMeta  hm     = header.getItemMeta();
        if (hm != null) {
            hm.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Arena Browser");
            hm.setLore(List.of(
                    ChatColor.GRAY + "" + arenas.size() + " arena(s) available",
                    ChatColor.DARK_GRAY + "Click any arena to join"
            ));
            header.setItemMeta(hm);
        }
        // Slot 4 is the middle of the top row. The count in the header includes every enabled
        // arena, even those past the 36 that fit.
        inv.setItem(4, header);

        // Active games button
        inv.setItem(size - 5, item(Material.CHEST,
                ChatColor.GOLD + "Active Games",
                ChatColor.GRAY + "View games in progress", "",
                ChatColor.DARK_AQUA + "Click to view"));
        // Tags the button with the key "games" so onClick opens openGames; setData appends the key
        // after the three lore lines already present.
        setData(inv.getItem(size - 5), "games");

        // Stats button
        inv.setItem(size - 3, item(Material.BOOK,
                ChatColor.AQUA + "Your Stats",
                ChatColor.GRAY + "View your statistics", "",
                ChatColor.DARK_AQUA + "Click to view"));
        setData(inv.getItem(size - 3), "stats");

        // The Close button carries no key; onClick recognises it by its BARRIER material alone.
        inv.setItem(size - 1, item(Material.BARRIER, ChatColor.RED + "Close"));

        // Runs after everything else is placed because decorate only fills slots that are still
        // empty, so it never covers arenas or buttons.
        decorate(inv, size);
        player.openInventory(inv);
    }

    /**
     * Frames the menu with keyless gray panes: the whole top and bottom rows, then the first and
     * last slot of each middle row. For a 27-slot menu, size/9-1 is 2, so the row loop runs only
     * for row 1 and fills slots 9 and 17 if they are empty.
     */
    private void decorate(Inventory inv, int size) {
        ItemStack pane = item(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 9; i++) {
            if (inv.getItem(i)             == null) inv.setItem(i,            pane);
            if (inv.getItem(size - 1 - i)  == null) inv.setItem(size - 1 - i, pane);
        }
        for (int row = 1; row < size / 9 - 1; row++) {
            int left  = row * 9;
            int right = left + 8;
            if (inv.getItem(left)  == null) inv.setItem(left,  pane);
            if (inv.getItem(right) == null) inv.setItem(right, pane);
        }
    }

    /**
     * Lists sessions from slot 0 in the order the game manager returns them, leaving the bottom
     * row for the Arenas and Close buttons; unlike openArenas, this menu has no header and no
     * border.
     */
    public void openGames(Player player) {
        Collection<GameSession> sessions = plugin.getGameManager().getActiveSessions();
        // 0 sessions give (8/9+1)*9 = 9, raised to 27; 10 give (18/9+1)*9 = 27; 19 give (27/9+1)*9
        // = 36. The result is capped at 54 on the next line.
        int size = Math.max(27, ((sessions.size() + 8) / 9 + 1) * 9);
        size     = Math.min(54, size);
        Inventory inv = Bukkit.createInventory(null, size, GAME_TITLE);

        int slot = 0;
        for (GameSession session : sessions) {
            Material mat = session.getState() == GameSession.State.WAITING
                    ? Material.LIME_STAINED_GLASS_PANE
                    : Material.YELLOW_STAINED_GLASS_PANE;

            // This switch expression over the enum has no default, so every State constant needs a
            // case here or the class will not compile.
            String status = switch (session.getState()) {
                case WAITING   -> ChatColor.GREEN  + "Waiting";
                case COUNTDOWN -> ChatColor.YELLOW + "Starting";
                case ACTIVE    -> ChatColor.RED    + "In Progress";
                case PAUSED    -> ChatColor.GRAY   + "Paused";
                case ENDING    -> ChatColor.DARK_GRAY + "Ending";
            };

            ItemStack item = new ItemStack(mat);
            ItemMeta  meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + session.getArena().getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Mode: " + ChatColor.WHITE + session.getMode().getDisplay());
                lore.add(ChatColor.GRAY + "Difficulty: " + session.getDifficulty().getFormatted());
                lore.add(ChatColor.GRAY + "Players: " + ChatColor.WHITE +
                        session.getPlayerCount() + "/" + session.getArena().getMaxPlayers());
                if (session.getMode().isWavesEnabled())
                    lore.add(ChatColor.GRAY + "Wave: " + ChatColor.WHITE + session.getCurrentWave());
                lore.add("");
                lore.add(ChatColor.GRAY + "Status: " + status);
                lore.add("");
                if (session.getState() == GameSession.State.WAITING) {
                    lore.add(ChatColor.GREEN + "Click to join");
                } else {
                    lore.add(ChatColor.GRAY + "Game in progress");
                }
                // Hidden data line: arena id of the session
                lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + "game:" + session.getArena().getId());
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot++, item);
            // Stops once every slot above the bottom row is filled, for example after 45 items in
            // a 54-slot menu, so further sessions are not listed.
            if (slot >= size - 9) break;
        }

        // Slot 13 is the centre of the 27-slot menu, which is always the size when there are no
        // sessions.
        if (sessions.isEmpty()) {
            inv.setItem(13, item(Material.GRAY_STAINED_GLASS_PANE,
                    ChatColor.GRAY + "No Active Games",
                    ChatColor.GRAY + "Create one with",
                    ChatColor.WHITE + "/game create <arena> <mode>"));
        }

        inv.setItem(size - 5, item(Material.GRASS_BLOCK,
                ChatColor.GREEN + "Arenas",
                ChatColor.GRAY + "Browse arenas", "",
                ChatColor.DARK_AQUA + "Click to view"));
        // The key "arenas" makes onClick return to openArenas.
        setData(inv.getItem(size - 5), "arenas");

        inv.setItem(size - 1, item(Material.BARRIER, ChatColor.RED + "Close"));

        player.openInventory(inv);
    }

    // ── Click handler ─────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if (!title.equals(ARENA_TITLE) && !title.equals(GAME_TITLE)) return;

        // Cancelled before any other check, so no click moves items while either menu is open,
        // including clicks in the player's own inventory below it.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Checked before the key lookup because the Close items carry no hidden key.
        if (clicked.getType() == Material.BARRIER) { player.closeInventory(); return; }

        String data = getData(clicked);
        if (data == null) return;

        // Menu buttons are matched first; any other key is either a "game:" key or an arena id.
        switch (data) {
            case "games" -> { openGames(player);    return; }
            case "arenas"-> { openArenas(player);   return; }
            case "stats" -> { plugin.getStatsGUI().open(player); return; }
        }

        // Join an active game by arena ID
        if (data.startsWith("game:")) {
            // Removes the five-character "game:" prefix. The session is looked up again by arena
            // id, so a lobby that started or ended after the menu was drawn is caught; a session
            // that is not waiting leaves the menu open without a message.
            String arenaId = data.substring(5);
            GameSession session = plugin.getGameManager().getArenaSession(arenaId);
            if (session != null && session.getState() == GameSession.State.WAITING) {
                player.closeInventory();
                boolean joined = plugin.getGameManager().joinSession(player, session);
                if (joined) {
                    Msg.success(player, "Joined game in " + Msg.accent(session.getArena().getName()) + "!");
                } else {
                    Msg.error(player, "Failed to join game.");
                }
            }
            return;
        }

        // Join the queue for an arena
        Arena arena = plugin.getArenaManager().get(data);
        // The id is checked again here because the arena may have been removed since the menu was
        // opened.
        if (arena == null) { Msg.error(player, "Arena not found."); return; }

        // Rechecked at click time as well. A busy arena leaves the menu open and shows an error,
        // unless it has a waiting lobby, which the menu shows as joinable.
        boolean busy = plugin.getDuelManager().isArenaBusy(arena.getId())
                    || plugin.getGameManager().isArenaBusy(arena.getId());
        GameSession lobby = plugin.getGameManager().getArenaSession(arena.getId());
        if (busy && (lobby == null || lobby.getState() != GameSession.State.WAITING)) { Msg.error(player, "Arena is currently in use."); return; }

        player.closeInventory();
        // The menu closes first, and the queue manager handles joining the queue.
        plugin.getQueueManager().addToQueue(player, arena);
    }

    /**
     * Builds a display item whose varargs become the lore lines in order; an empty string gives a
     * blank line.
     */
    private ItemStack item(Material m, String name, String... lore) {
        ItemStack i = new ItemStack(m);
        ItemMeta  meta = i.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreList = new ArrayList<>();
            for (String line : lore) loreList.add(line);
            meta.setLore(loreList);
            i.setItemMeta(meta);
        }
        return i;
    }

    /**
     * Appends the hidden key as a new last lore line and creates the lore list if the item has
     * none. If it is called twice, only the second key can be read, because getData looks at the
     * last line only.
     */
    private void setData(ItemStack item, String data) {
        if (item == null) return;
        ItemMeta m = item.getItemMeta();
        if (m != null) {
            List<String> lore = m.getLore();
            if (lore == null) lore = new ArrayList<>();
            lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + data);
            m.setLore(lore);
            item.setItemMeta(m);
        }
    }

    private String getData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta m = item.getItemMeta();
        if (m == null || !m.hasLore()) return null;
        List<String> lore = m.getLore();
        if (lore == null || lore.isEmpty()) return null;
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK + "" + ChatColor.MAGIC))
            return ChatColor.stripColor(last.substring(4));
        return null;
    }
}
