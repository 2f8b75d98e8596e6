/*
 * Main plugin class that builds every hook, manager and GUI when the server enables the plugin,
 * then wires them to events and commands. Each component gets the plugin instance and can reach
 * the others through the getters, so this class acts as the shared registry. Registration happens
 * in a fixed order: components, then the two listeners, then seven commands, then the optional
 * PlaceholderAPI expansion. On shutdown it ends running game sessions and duels before any save
 * runs, then writes five managers' data.
 */
package AM.arenaMaker;

import AM.arenaMaker.arena.ArenaManager;
import AM.arenaMaker.cmd.ArenaCmd;
import AM.arenaMaker.cmd.DuelCmd;
import AM.arenaMaker.cmd.GameCmd;
import AM.arenaMaker.cmd.JoinCmd;
import AM.arenaMaker.cmd.KitCmd;
import AM.arenaMaker.cmd.MakerMode;
import AM.arenaMaker.cmd.ShopCmd;
import AM.arenaMaker.cmd.StatsCmd;
import AM.arenaMaker.data.StatsManager;
import AM.arenaMaker.duel.DuelManager;
import AM.arenaMaker.game.GameManager;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.gui.AdminGUI;
import AM.arenaMaker.gui.JoinGUI;
import AM.arenaMaker.gui.MenuManager;
import AM.arenaMaker.gui.ShopGUI;
import AM.arenaMaker.gui.StatsGUI;
import AM.arenaMaker.hook.PAPIHook;
import AM.arenaMaker.hook.VaultHook;
import AM.arenaMaker.hook.WEHook;
import AM.arenaMaker.hook.WGHook;
import AM.arenaMaker.kit.KitManager;
import AM.arenaMaker.listener.DuelListener;
import AM.arenaMaker.listener.GameListener;
import AM.arenaMaker.queue.QueueManager;
import AM.arenaMaker.reward.RewardManager;
import AM.arenaMaker.shop.ShopManager;
import AM.arenaMaker.sign.SignManager;
import AM.arenaMaker.util.Visualizer;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class ArenaMaker extends JavaPlugin {

    /**
     * Static handle used by getInstance; it stays null until onEnable runs.
     */
    private static ArenaMaker instance;
    private WEHook weHook;
    private WGHook wgHook;
    private VaultHook vaultHook;
    private ArenaManager arenaManager;
    private KitManager kitManager;
    private RewardManager rewardManager;
    private StatsManager statsManager;
    private DuelManager duelManager;
    private QueueManager queueManager;
    private SignManager signManager;
    private MenuManager menuManager;
    private MakerMode makerMode;
    private GameManager gameManager;
    private ShopManager shopManager;
    private ShopGUI shopGUI;
    private StatsGUI statsGUI;
    private JoinGUI joinGUI;
    private AdminGUI adminGUI;
    private Visualizer visualizer;

    @Override
    public void onEnable() {
        // Assigned first so getInstance already works inside every constructor below.
        instance = this;
        // Writes the bundled config.yml only when none exists yet, and does so before any
        // component is created.
        saveDefaultConfig();

        weHook = new WEHook();
        wgHook = new WGHook();
        vaultHook = new VaultHook();
        // Fields are assigned in this order, so during any constructor the getter for a component
        // created later still returns null.
        arenaManager = new ArenaManager(this);
        kitManager = new KitManager(this);
        rewardManager = new RewardManager(this);
        statsManager = new StatsManager(this);
        shopManager = new ShopManager(this);
        duelManager = new DuelManager(this);
        queueManager = new QueueManager(this);
        gameManager = new GameManager(this);
        signManager = new SignManager(this);
        menuManager = new MenuManager(this);
        shopGUI = new ShopGUI(this);
        statsGUI = new StatsGUI(this);
        joinGUI = new JoinGUI(this);
        adminGUI = new AdminGUI(this);
        visualizer = new Visualizer(this);
        makerMode = new MakerMode(this);

        // Listeners are registered only after all components exist, so their handlers can use any
        // getter.
        getServer().getPluginManager().registerEvents(new DuelListener(this), this);
        getServer().getPluginManager().registerEvents(new GameListener(this), this);

        // Each command object is both executor and tab completer, so completion and execution
        // share one instance. Every name passed to getCommand must be declared in the plugin
        // descriptor; otherwise it returns null and the chained call throws, aborting enable.
        ArenaCmd arenaCmd = new ArenaCmd(this);
        getCommand("arena").setExecutor(arenaCmd);
        getCommand("arena").setTabCompleter(arenaCmd);

        DuelCmd duelCmd = new DuelCmd(this);
        getCommand("duel").setExecutor(duelCmd);
        getCommand("duel").setTabCompleter(duelCmd);

        KitCmd kitCmd = new KitCmd(this);
        getCommand("kit").setExecutor(kitCmd);
        getCommand("kit").setTabCompleter(kitCmd);

        GameCmd gameCmd = new GameCmd(this);
        getCommand("game").setExecutor(gameCmd);
        getCommand("game").setTabCompleter(gameCmd);

        ShopCmd shopCmd = new ShopCmd(this);
        getCommand("shop").setExecutor(shopCmd);
        getCommand("shop").setTabCompleter(shopCmd);

        JoinCmd joinCmd = new JoinCmd(this);
        getCommand("join").setExecutor(joinCmd);
        getCommand("join").setTabCompleter(joinCmd);

        StatsCmd statsCmd = new StatsCmd(this);
        getCommand("stats").setExecutor(statsCmd);
        getCommand("stats").setTabCompleter(statsCmd);

        // Registration is skipped entirely when PlaceholderAPI is absent or disabled, and no
        // warning is logged in that case.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PAPIHook(this).register();
            getLogger().info("PlaceholderAPI hooked");
        }

        getLogger().info("ArenaMaker enabled");
        getLogger().info("Loaded: " + arenaManager.count() + " arenas, " + kitManager.count() + " kits");
        // The hooks are constructed either way; these checks only log warnings, and enabling
        // continues without the missing plugin.
        if (!weHook.isEnabled()) getLogger().warning("WorldEdit not found");
        if (!wgHook.isEnabled()) getLogger().warning("WorldGuard not found");
        if (!vaultHook.isEnabled()) getLogger().warning("Vault not found - economy disabled");
    }

    @Override
    public void onDisable() {
        // Null checks cover a shutdown after enabling stopped partway, when later fields were
        // never assigned.
        if (gameManager != null) {
            // Iterates over a copy, so the loop is unaffected if ending a session changes the live
            // collection. A session that throws is logged, and the remaining sessions still end.
            for (GameSession session : new ArrayList<>(gameManager.getActiveSessions())) {
                try { session.end(); } catch (Throwable t) { getLogger().warning("Failed to end session: " + t.getMessage()); }
            }
        }
        // Errors from ending duels are discarded so the saves below still run.
        if (duelManager != null) { try { duelManager.endAll(); } catch (Throwable ignored) {} }
        // Saves run in sequence without their own error handling, so an exception here skips the
        // saves after it.
        if (arenaManager != null) arenaManager.save();
        if (statsManager != null) statsManager.save();
        if (kitManager != null) kitManager.save();
        if (signManager != null) signManager.save();
        if (shopManager != null) shopManager.save();
    }

    /**
     * Returns null before the first onEnable.
     */
    public static ArenaMaker getInstance() { return instance; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public KitManager getKitManager() { return kitManager; }
    public RewardManager getRewardManager() { return rewardManager; }
    public StatsManager getStatsManager() { return statsManager; }
    public DuelManager getDuelManager() { return duelManager; }
    public QueueManager getQueueManager() { return queueManager; }
    public SignManager getSignManager() { return signManager; }
    public MenuManager getMenuManager() { return menuManager; }
    public MakerMode getMakerMode() { return makerMode; }
    public GameManager getGameManager() { return gameManager; }
    public ShopManager getShopManager() { return shopManager; }
    public ShopGUI getShopGUI() { return shopGUI; }
    public StatsGUI getStatsGUI() { return statsGUI; }
    public JoinGUI getJoinGUI() { return joinGUI; }
    public AdminGUI getAdminGUI() { return adminGUI; }
    public WEHook getWEHook() { return weHook; }
    public WGHook getWGHook() { return wgHook; }
    public VaultHook getVaultHook() { return vaultHook; }
    public Visualizer getVisualizer() { return visualizer; }
}
