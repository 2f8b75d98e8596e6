// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: one world, the players, the plug-ins, events, commands, services and the
 * tick clock. Everything it prints goes to the console's sink.
 */
public final class StandInServer implements Server {
    /** What a JavaPlugin constructor picks up: the server hands it over just before creating the plug-in. */
    public record PluginSetup(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader, Logger logger) {}

    private static PluginSetup pending;

    public static PluginSetup takeSetup(Class<?> pluginClass) {
        PluginSetup setup = pending;
        if (setup == null) throw new IllegalStateException(pluginClass.getName() + " can only be created by the server");
        pending = null;
        return setup;
    }

    private static final Pattern COLOR = Pattern.compile("\u00A7.");

    static String strip(String text) { return text == null ? null : COLOR.matcher(text).replaceAll(""); }

    private final Consumer<String> sink;
    final File root;
    final StandInWorld world;
    final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, StandInPlayer> left = new HashMap<>();
    private final Map<UUID, String> names = new LinkedHashMap<>();
    final StandInScheduler scheduler = new StandInScheduler(this);
    private final Events events = new Events();
    private final Services services = new Services();
    final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, Object> permissions = new HashMap<>();
    final List<StandInBossBar> bossBars = new ArrayList<>();
    private final Logger logger;
    private final ConsoleCommandSender console = new ConsoleSender();
    int lastEntityId;

    /** The server folder is the parent of "plugins" when the data folder sits in one, else the data folder. */
    StandInServer(File dataFolder, Consumer<String> sink) {
        this.sink = sink;
        File plugins = dataFolder.getAbsoluteFile().getParentFile();
        this.root = plugins != null && plugins.getName().equals("plugins") && plugins.getParentFile() != null
                ? plugins.getParentFile() : dataFolder.getAbsoluteFile();
        this.world = new StandInWorld(this, "world");
        this.logger = newLogger();
        try {
            world.load(new File(root, "world.yml"));
            loadNames();
        } catch (IOException | RuntimeException e) {
            log(Level.WARNING, "Could not read the saved world", e);
        }
        Bukkit.setServer(this);
    }

    // ---- output ----

    void print(String line) { sink.accept(line); }

    Logger newLogger() {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.setLevel(Level.ALL);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getLevel().intValue() < Level.INFO.intValue()) return;
                String msg = r.getMessage();
                if (r.getThrown() != null) msg += ": " + r.getThrown();
                print("[" + r.getLevel().getName() + "] " + strip(msg));
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    System.err.print(trace);
                }
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    void log(Level level, String msg, Throwable t) { logger.log(level, msg, t); }

    void broadcast(String message) {
        for (StandInPlayer p : new ArrayList<>(online.values())) p.sendMessage(message);
    }

    // ---- plug-ins ----

    /** Creates and enables a plug-in from its plugin.yml text, with the loader that holds its classes. */
    JavaPlugin loadPlugin(String pluginYml, ClassLoader loader, File dataFolder) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(new StringReader(pluginYml));
        Map<String, Object> yml = new Yaml().load(pluginYml);
        if (yml.get("permissions") instanceof Map<?, ?> perms) perms.forEach((k, v) -> permissions.put(k.toString(), v));
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        // onLoad is never called and the plug-in is enabled at once, whereas Bukkit calls onLoad
        // on every plug-in first and enables them afterwards in dependency order.
        JavaPlugin plugin = create(main, description, dataFolder, loader);
        description.getCommands().forEach((name, spec) -> {
            PluginCommand cmd = new PluginCommand(name, String.valueOf(spec.getOrDefault("usage", "/" + name)), plugin);
            // Aliases are ignored and no plugin:command fallback name is registered, though Bukkit
            // adds both; a name already taken keeps its first owner.
            commands.putIfAbsent(name.toLowerCase(), cmd);
        });
        enable(plugin);
        return plugin;
    }

    /** A plug-in that is not loaded from a jar (the hooked plug-ins' stand-ins). */
    <T extends JavaPlugin> T create(Class<T> main, PluginDescriptionFile description, File dataFolder, ClassLoader loader) throws ReflectiveOperationException {
        pending = new PluginSetup(this, description, dataFolder, loader, newLogger());
        try {
            T plugin = main.getDeclaredConstructor().newInstance();
            plugins.put(description.getName(), plugin);
            return plugin;
        } finally {
            pending = null;
        }
    }

    void enable(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            disable(plugin);
        }
    }

    void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        // Registered services stay in place, unlike Bukkit, which also unregisters a plug-in's
        // services when it disables it.
        scheduler.cancelTasks(plugin);
        events.regs.removeIf(r -> r.plugin == plugin);
    }

    /** A command of the given plug-in declared in its plugin.yml, else null. */
    public PluginCommand getPluginCommand(String name, Plugin owner) {
        PluginCommand cmd = commands.get(name.toLowerCase());
        return cmd != null && cmd.getPlugin() == owner ? cmd : null;
    }

    Collection<PluginCommand> commands() { return new LinkedHashSet<>(commands.values()); }

    /** Declared permissions follow their default (true, false, op, not op); others only ops have. */
    boolean hasPermission(CommandSender sender, String permission) {
        if (sender instanceof ConsoleCommandSender) return true;
        Object node = permissions.get(permission);
        // Only the plugin.yml default counts: there are no permission attachments and no child
        // permissions, both of which Bukkit's permission checks include.
        String def = node instanceof Map<?, ?> m && m.get("default") != null ? m.get("default").toString().toLowerCase() : "op";
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !sender.isOp();
            default -> sender.isOp();
        };
    }

    // ---- players ----

    StandInPlayer join(String name, boolean op) {
        UUID id = StandInPlayer.uuidOf(name);
        if (online.containsKey(id)) return null;
        StandInPlayer player = new StandInPlayer(world, name, op, world.getSpawnLocation().add(0.5, 0, 0.5));
        StandInPlayer before = left.remove(id);
        if (before != null) player.copyFrom(before);
        online.put(id, player);
        world.add(player);
        names.put(id, name);
        saveNames();
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) broadcast(event.getJoinMessage());
        return player;
    }

    void quit(StandInPlayer player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        callEvent(event);
        player.view = null;
        player.online = false;
        online.remove(player.getUniqueId());
        world.entities.remove(player.getUniqueId());
        left.put(player.getUniqueId(), player);
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) broadcast(event.getQuitMessage());
    }

    /** Fires PlayerRespawnEvent and returns where the player comes back. */
    Location respawn(StandInPlayer player, Location spawn) {
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, spawn);
        callEvent(event);
        return event.getRespawnLocation();
    }

    StandInPlayer player(String name) {
        for (StandInPlayer p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    private void loadNames() throws IOException {
        File f = new File(root, "usercache.txt");
        if (!f.exists()) return;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] kv = line.split(" ", 2);
            if (kv.length == 2) names.put(UUID.fromString(kv[0]), kv[1]);
        }
    }

    private void saveNames() {
        List<String> lines = new ArrayList<>();
        names.forEach((id, n) -> lines.add(id + " " + n));
        try {
            root.mkdirs();
            Files.write(new File(root, "usercache.txt").toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log(Level.WARNING, "Could not save usercache.txt", e);
        }
    }

    /** On stop: the world is written back, as a real server saves its world. */
    void saveWorld() {
        try {
            world.save(new File(root, "world.yml"));
        } catch (IOException e) {
            log(Level.WARNING, "Could not save the world", e);
        }
    }

    /** One tick: the scheduler, then the entities' own clocks. */
    void tick() {
        scheduler.tick();
        for (StandInEntity e : new ArrayList<>(world.entities.values())) e.tick();
    }

    // ---- Server ----

    @Override public Player getPlayer(UUID id) { return online.get(id); }

    /** Exact name first, else the only online name starting with it (as Bukkit does). */
    @Override
    public Player getPlayer(String name) {
        Player exact = player(name);
        if (exact != null) return exact;
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer p : online.values()) {
            if (p.getName().toLowerCase().startsWith(name.toLowerCase())) {
                int d = Math.abs(p.getName().length() - name.length());
                if (d < delta) { found = p; delta = d; }
                if (d == 0) break;
            }
        }
        return found;
    }


    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = online.get(id);
        if (p != null) return p;
        String name = names.get(id);
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return name; }
            @Override public boolean isOnline() { return false; }
            @Override public Player getPlayer() { return null; }
            @Override public boolean equals(Object o) { return o instanceof OfflinePlayer op && op.getUniqueId().equals(id); }
            @Override public int hashCode() { return id.hashCode(); }
        };
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public Entity getEntity(UUID id) {
        return world.entities.get(id);
    }

    @Override public PluginManager getPluginManager() { return events; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Style and flags are dropped, where Bukkit's boss bar keeps both.
        StandInBossBar bar = new StandInBossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    /**
     * The block data knows only its material, with none of the block state properties Bukkit's
     * block data carries.
     */
    @Override public BlockData createBlockData(Material material) { return () -> material; }

    /** Runs a command line (no leading slash) as the sender; unknown commands get Bukkit's answer. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null && parts[0].replace("minecraft:", "").equalsIgnoreCase("give") && sender.hasPermission("minecraft.command.give")) {
            give(sender, parts);
            return true;
        }
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (CommandException e) {
            log(Level.SEVERE, e.getMessage(), e.getCause());
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** The one vanilla command shop commands use: give <player> <item> [count]. */
    private void give(CommandSender sender, String[] parts) {
        Player target = parts.length > 2 ? player(parts[1]) : null;
        Material type = parts.length > 2 ? Material.matchMaterial(parts[2].replace("minecraft:", "")) : null;
        if (target == null || type == null) {
            sender.sendMessage(target == null ? "No player was found" : "Unknown item '" + parts[2] + "'");
            return;
        }
        // A count that is not a number throws NumberFormatException out of dispatchCommand, where
        // vanilla give answers with an error message.
        int count = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
        for (ItemStack left : target.getInventory().addItem(new ItemStack(type, count)).values()) {
            world.dropItemNaturally(target.getLocation(), left);
        }
        sender.sendMessage("Gave " + count + " [" + type.name() + "] to " + target.getName());
    }

    /** Tab completion of a partial line (no leading slash), as the client asks for it. */
    List<String> tabComplete(CommandSender sender, String partial) {
        int space = partial.indexOf(' ');
        if (space < 0) {
            List<String> out = new ArrayList<>();
            for (String name : commands.keySet()) if (name.startsWith(partial.toLowerCase())) out.add("/" + name);
            return out;
        }
        PluginCommand cmd = commands.get(partial.substring(0, space).toLowerCase());
        if (cmd == null) return List.of();
        String[] args = partial.substring(space + 1).split(" ", -1);
        try {
            return cmd.tabComplete(sender, partial.substring(0, space), args);
        } catch (Throwable t) {
            log(Level.SEVERE, "Exception when " + sender.getName() + " attempted to tab complete " + partial, t);
            return List.of();
        }
    }

    public void callEvent(Event event) { events.callEvent(event); }

    // ---- events and plug-in lookups ----

    private final class Events implements PluginManager {
        record Reg(Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled, Plugin plugin) {}

        final List<Reg> regs = new ArrayList<>();

        /** Every @EventHandler method with one Event parameter, public or not, of the listener's class. */
        @Override
        public void registerEvents(Listener listener, Plugin plugin) {
            Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
            methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
            for (Method m : methods) {
                EventHandler eh = m.getAnnotation(EventHandler.class);
                if (eh == null || m.isBridge() || m.isSynthetic()) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
                    continue;
                }
                m.setAccessible(true);
                regs.add(new Reg(listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled(), plugin));
            }
        }

        /** Handlers run by priority, LOWEST first; ignoreCancelled ones skip a cancelled event. */
        @Override
        public void callEvent(Event event) {
            List<Reg> matching = new ArrayList<>();
            // Handlers match by instance type, so one taking a superclass sees every subclass
            // event; Bukkit instead keeps handlers in the HandlerList of the event's class and
            // refuses to register for a class without one.
            for (Reg r : regs) if (r.type.isInstance(event)) matching.add(r);
            matching.sort(Comparator.comparing(Reg::priority));
            for (Reg r : matching) {
                if (!r.plugin.isEnabled()) continue;
                if (r.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    r.method.invoke(r.listener, event);
                } catch (InvocationTargetException e) {
                    log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getDescription().getFullName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        @Override public Plugin getPlugin(String name) { return plugins.get(name); }

        @Override
        public boolean isPluginEnabled(String name) {
            Plugin p = plugins.get(name);
            return p != null && p.isEnabled();
        }
    }

    private static final class Services implements ServicesManager {
        private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

        @Override
        public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
            List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
            list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
            list.sort(Comparator.comparing((RegisteredServiceProvider<?> r) -> r.getPriority()).reversed());
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
            List<RegisteredServiceProvider<?>> list = providers.get(service);
            return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
        }
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("[console] " + strip(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public Server getServer() { return StandInServer.this; }
    }
}
