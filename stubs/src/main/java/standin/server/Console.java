// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

/**
 * The stand-in server's console: starts the server with the plug-in, and runs one verb per line,
 * returning the lines printed while it ran (also echoed to stdout in console mode).
 */
public final class Console {
    private static final String[] HOOKS = {"WorldEdit", "WorldGuard", "Vault", "PlaceholderAPI"};

    private final List<String> out = new ArrayList<>();
    private final boolean echo;
    private StandInServer server;
    private JavaPlugin plugin;
    private final List<JavaPlugin> hooks = new ArrayList<>();
    private boolean stopped;
    private List<String> started = List.of();

    private Console(boolean echo) { this.echo = echo; }

    /** In-process start (tests): plugin.yml and the plug-in's classes come from the classpath. */
    public static Console start(Path dataFolder, String... without) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Console.class.getClassLoader();
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalStateException("No plugin.yml on the classpath");
        try (InputStream in = yml.openStream()) {
            return start(dataFolder, loader, new String(in.readAllBytes(), StandardCharsets.UTF_8), false, without);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
    }

    static Console start(Path dataFolder, ClassLoader loader, String pluginYml, boolean echo, String... without) {
        Console c = new Console(echo);
        c.server = new StandInServer(dataFolder.toFile(), c::print);
        List<String> left = Arrays.asList(without);
        Class<?>[] classes = {WorldEditPlugin.class, WorldGuardPlugin.class, Vault.class, PlaceholderAPIPlugin.class};
        try {
            for (int i = 0; i < HOOKS.length; i++) {
                if (left.contains(HOOKS[i])) continue;
                JavaPlugin hook = c.server.create(classes[i].asSubclass(JavaPlugin.class),
                        new PluginDescriptionFile(HOOKS[i], "stand-in", classes[i].getName()),
                        new File(c.server.root, "plugins/" + HOOKS[i]), Console.class.getClassLoader());
                c.server.enable(hook);
                c.hooks.add(hook);
            }
            c.plugin = c.server.loadPlugin(pluginYml, loader, dataFolder.toFile());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the plug-in", e);
        }
        c.started = new ArrayList<>(c.out);
        return c;
    }

    public StandInServer server() { return server; }
    public JavaPlugin plugin() { return plugin; }

    /** The lines printed while the server started and the plug-in enabled. */
    public List<String> started() { return started; }

    private void print(String line) {
        out.add(line);
        if (echo) System.out.println(line);
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        out.clear();
        // Only leading blanks go: a trailing space matters to tab ("/arena " asks for the first argument).
        line = line.stripLeading().replaceAll("[\r\n]+$", "");
        String[] a = line.trim().split("\\s+");
        try {
            if (stopped) throw new IllegalStateException("the server is stopped");
            if (!a[0].isEmpty()) verb(line, a);
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException e) {
            print("error: " + (e instanceof IndexOutOfBoundsException ? "missing arguments for " + a[0] : e.getMessage()));
        }
        return new ArrayList<>(out);
    }

    boolean stopped() { return stopped; }

    private void verb(String line, String[] a) {
        switch (a[0].toLowerCase()) {
            case "join" -> {
                if (server.join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op")) == null) throw new IllegalStateException(a[1] + " is already online");
            }
            case "quit" -> server.quit(player(a[1]));
            case "as" -> {
                StandInPlayer p = player(a[1]);
                String cmd = rest(line, 2);
                if (!cmd.startsWith("/")) throw new IllegalArgumentException("commands start with /");
                p.performCommand(cmd.substring(1));
            }
            case "tab" -> {
                String partial = rest(line, 2);
                if (!partial.startsWith("/")) throw new IllegalArgumentException("commands start with /");
                server.tabComplete(player(a[1]), partial.substring(1)).forEach(this::print);
            }
            case "inv" -> inv(player(a[1]));
            case "click" -> click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? ClickType.valueOf(a[3].toUpperCase()) : ClickType.LEFT);
            case "items" -> items(player(a[1]));
            case "hold" -> {
                // A hotbar slot number (0-8) selects that slot; a material puts a new stack in the hand.
                StandInPlayer p = player(a[1]);
                if (a[2].matches("[0-8]")) p.inventory.heldSlot = Integer.parseInt(a[2]);
                else p.inventory.setItem(p.inventory.heldSlot, new ItemStack(material(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            }
            case "status" -> status(player(a[1]));
            case "tp" -> {
                StandInPlayer p = player(a[1]);
                p.teleport(new Location(server.world, num(a[2]), num(a[3]), num(a[4]), p.location.getYaw(), p.location.getPitch()));
            }
            case "block" -> {
                block(a, 1).setType(material(a[4]));
                look(block(a, 1));
            }
            case "look" -> look(block(a, 1));
            case "sign" -> sign(alive(a[1]), block(a, 2), rest(line, 5));
            case "rightclick", "leftclick" -> {
                StandInPlayer p = alive(a[1]);
                boolean right = a[0].equalsIgnoreCase("rightclick");
                StandInBlock b = block(a, 2);
                // As on a real server, a click into air targets no block.
                if (b.getType().isAir()) interact(p, right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR, null);
                else interact(p, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, b);
            }
            case "use" -> interact(alive(a[1]), Action.RIGHT_CLICK_AIR, null);
            case "break" -> {
                StandInPlayer p = alive(a[1]);
                StandInBlock b = block(a, 2);
                BlockBreakEvent event = new BlockBreakEvent(b, p);
                server.callEvent(event);
                // An uncancelled break only turns the block to air. No items drop, unlike a
                // survival break on a real server.
                if (!event.isCancelled()) b.setType(Material.AIR);
            }
            case "damage" -> {
                StandInEntity attacker = entity(a[1]);
                if (attacker.isDead()) throw new IllegalStateException(a[1] + " is dead");
                living(a[2]).damage(num(a[3]), attacker, DamageCause.ENTITY_ATTACK);
            }
            case "fall" -> alive(a[1]).damage(num(a[2]), null, DamageCause.FALL);
            case "kill" -> {
                StandInPlayer p = alive(a[1]);
                if (a.length > 2) p.killer = player(a[2]);
                p.setHealth(0);
            }
            case "respawn" -> {
                StandInPlayer p = player(a[1]);
                if (!p.dead) throw new IllegalStateException(a[1] + " is not dead");
                p.respawn();
            }
            case "mobs" -> mobs();
            case "killmob" -> {
                StandInPlayer p = alive(a[1]);
                int n = a[2].equalsIgnoreCase("all") ? Integer.MAX_VALUE : Integer.parseInt(a[2]);
                for (StandInEntity e : new ArrayList<>(server.world.entities.values())) {
                    if (n <= 0) break;
                    if (e instanceof StandInMob m && m.isValid()) {
                        m.damage(m.health, p, DamageCause.ENTITY_ATTACK);
                        n--;
                    }
                }
            }
            case "money" -> money(a);
            case "select" -> {
                StandInPlayer p = player(a[1]);
                if (!(server.plugins.get("WorldEdit") instanceof WorldEditPlugin we)) throw new IllegalStateException("WorldEdit is not running");
                BlockVector3 p1 = BlockVector3.at(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                BlockVector3 p2 = BlockVector3.at(Integer.parseInt(a[5]), Integer.parseInt(a[6]), Integer.parseInt(a[7]));
                we.getSession(p).setSelection(new CuboidRegion(BukkitAdapter.adapt(p.getWorld()), p1, p2));
                print(p.getName() + " selected " + p1 + " - " + p2);
            }
            case "regions" -> regions();
            case "papi" -> {
                if (!server.getPluginManager().isPluginEnabled("PlaceholderAPI")) throw new IllegalStateException("PlaceholderAPI is not running");
                print(StandInServer.strip(PlaceholderAPI.setPlaceholders(player(a[1]), rest(line, 2))));
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) server.tick();
            }
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("unknown verb " + a[0]);
        }
    }

    private void stop() {
        stopped = true;
        server.disable(plugin);
        for (int i = hooks.size() - 1; i >= 0; i--) server.disable(hooks.get(i));
        server.saveWorld();
    }

    // ---- verbs that show things ----

    private void inv(StandInPlayer p) {
        if (p.view == null) throw new IllegalStateException(p.getName() + " has no menu open");
        StandInInventory top = (StandInInventory) p.view.getTopInventory();
        print(StandInServer.strip(top.title) + " (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null) print("  " + i + ": " + describe(top.getItem(i)));
    }

    private void items(StandInPlayer p) {
        print(p.getName() + " holds slot " + p.inventory.heldSlot);
        for (int i = 0; i < StandInPlayerInventory.STORAGE; i++) {
            if (p.inventory.getItem(i) != null) print("  " + i + ": " + describe(p.inventory.getItem(i)));
        }
        String[] armour = {"boots", "leggings", "chestplate", "helmet", "offhand"};
        for (int i = 0; i < armour.length; i++) {
            ItemStack it = p.inventory.getItem(StandInPlayerInventory.BOOTS + i);
            if (it != null) print("  " + armour[i] + ": " + describe(it));
        }
    }

    static String describe(ItemStack item) {
        StringBuilder s = new StringBuilder(item.getType().name()).append(" x").append(item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) s.append(" \"").append(StandInServer.strip(meta.getDisplayName())).append('"');
        if (meta != null && meta.hasLore()) {
            s.append(" [").append(meta.getLore().stream().map(StandInServer::strip).collect(Collectors.joining(" / "))).append(']');
        }
        return s.toString();
    }

    private void status(StandInPlayer p) {
        Location l = p.location;
        print(String.format("%s: health %.1f/%.1f, food %d, level %d, exp %.2f, %s, at %s %.1f %.1f %.1f%s%s",
                p.getName(), p.health, p.getMaxHealth(), p.food, p.level, p.exp, p.getGameMode(),
                server.world.getName(), l.getX(), l.getY(), l.getZ(), p.dead ? ", dead" : "", p.online ? "" : ", offline"));
        for (PotionEffect e : p.getActivePotionEffects()) {
            print("  effect " + e.getType().getName() + " " + (e.getAmplifier() + 1) + " (" + e.getDuration() + " ticks)");
        }
        for (StandInBossBar bar : server.bossBars) {
            if (bar.players.contains(p)) print(String.format("  bossbar %s (%.2f, %s)", StandInServer.strip(bar.title), bar.progress, bar.color));
        }
    }

    private void look(StandInBlock b) {
        print(b + ": " + b.getType());
        String[] lines = b.lines();
        if (lines != null) print("  " + Arrays.stream(lines).map(StandInServer::strip).collect(Collectors.joining(" | ")));
    }

    private void mobs() {
        int n = 0;
        for (StandInEntity e : server.world.entities.values()) {
            if (!(e instanceof StandInMob m)) continue;
            n++;
            Map<String, String> meta = new TreeMap<>();
            m.metadata().forEach((k, v) -> { if (!v.isEmpty()) meta.put(k, v.stream().map(MetadataValue::asString).collect(Collectors.joining(","))); });
            print(String.format("#%d %s at %.1f %.1f %.1f health %.1f/%.1f%s%s", m.id, m.getType(), m.location.getX(), m.location.getY(),
                    m.location.getZ(), m.health, m.getMaxHealth(), m.getTarget() != null ? " target " + m.getTarget().getName() : "",
                    meta.isEmpty() ? "" : " " + meta));
        }
        if (n == 0) print("no mobs");
    }

    private void money(String[] a) {
        RegisteredServiceProvider<Economy> rsp = server.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) throw new IllegalStateException("Vault is not running");
        Economy eco = rsp.getProvider();
        org.bukkit.OfflinePlayer who = server.getOfflinePlayer(StandInPlayer.uuidOf(a[1]));
        if (a.length > 2 && eco instanceof MemoryEconomy mem) mem.setBalance(who.getUniqueId(), num(a[2]));
        print(a[1] + ": " + eco.format(eco.getBalance(who)));
    }

    private void regions() {
        if (!server.getPluginManager().isPluginEnabled("WorldGuard")) throw new IllegalStateException("WorldGuard is not running");
        int n = 0;
        RegionManager manager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(server.world));
        for (ProtectedRegion r : manager.getRegions().values()) {
            n++;
            print(server.world.getName() + "/" + r.getId() + " " + r.getMinimumPoint() + " - " + r.getMaximumPoint()
                    + " pvp=" + (r.getFlag(Flags.PVP) == null ? "unset" : r.getFlag(Flags.PVP)));
        }
        if (n == 0) print("no regions");
    }

    // ---- verbs that act ----

    private void click(StandInPlayer p, int rawSlot, ClickType type) {
        if (p.view == null) throw new IllegalStateException(p.getName() + " has no menu open");
        if (p.view.getInventory(rawSlot) == null) throw new IllegalArgumentException("slot " + rawSlot + " is outside the menu");
        StandInView view = p.view;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.callEvent(event);
        // A click that stands takes an item of the menu into the player's own inventory.
        if (!event.isCancelled() && rawSlot < view.getTopInventory().getSize()) {
            // Whatever the ClickType, the whole stack moves straight into the player's inventory.
            // A real server would put the stack of a plain left click on the cursor instead.
            ItemStack taken = view.getTopInventory().getItem(rawSlot);
            if (taken != null) {
                view.getTopInventory().setItem(rawSlot, null);
                ItemStack left = p.inventory.addItem(taken).get(0);
                if (left != null) view.getTopInventory().setItem(rawSlot, left);
            }
        }
    }

    private void interact(StandInPlayer p, Action action, Block clicked) {
        ItemStack held = p.inventory.getItem(p.inventory.heldSlot);
        // Fires a single event, always for the main hand, whereas a real server fires right clicks
        // once for each hand.
        server.callEvent(new PlayerInteractEvent(p, action, held, clicked, EquipmentSlot.HAND));
    }

    private void sign(StandInPlayer p, StandInBlock b, String text) {
        String[] lines = {"", "", "", ""};
        String[] given = text.split("\\|", -1);
        for (int i = 0; i < Math.min(4, given.length); i++) lines[i] = given[i].trim();
        b.setType(Material.OAK_SIGN);
        SignChangeEvent event = new SignChangeEvent(b, p, lines);
        server.callEvent(event);
        if (!event.isCancelled() && b.getState() instanceof Sign s) {
            for (int i = 0; i < 4; i++) s.setLine(i, event.getLine(i));
            s.update();
        }
    }

    // ---- argument helpers ----

    private StandInPlayer player(String name) {
        StandInPlayer p = server.player(name);
        if (p == null) throw new IllegalArgumentException("no player named " + name + " is online");
        return p;
    }

    private StandInPlayer alive(String name) {
        StandInPlayer p = player(name);
        if (p.dead) throw new IllegalStateException(name + " is dead");
        return p;
    }

    /** A player by name, or a mob by its #id from the mobs list. */
    private StandInEntity entity(String ref) {
        if (!ref.startsWith("#")) return player(ref);
        int id = Integer.parseInt(ref.substring(1));
        for (StandInEntity e : server.world.entities.values()) if (e.id == id) return e;
        throw new IllegalArgumentException("no entity " + ref);
    }

    private StandInLiving living(String ref) {
        if (entity(ref) instanceof StandInLiving l) return l;
        throw new IllegalArgumentException(ref + " is not alive");
    }

    private StandInBlock block(String[] a, int i) {
        return (StandInBlock) server.world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("unknown material " + name);
        return m;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    /** The line from its n-th word on. */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        if (parts.length <= n) throw new IndexOutOfBoundsException();
        return parts[n];
    }
}
