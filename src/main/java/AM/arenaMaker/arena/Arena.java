package AM.arenaMaker.arena;

import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.MobType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One arena: its spawns, its two bound corners and its match settings. The bounds cover every
 * block between pos1 and pos2, both corner blocks included, so getMaxX is one past the highest
 * block x.
 */
public class Arena {

    /** Tries per call before getSafeMobSpawn gives up. */
    private static final int MOB_SPAWN_TRIES = 20;

    private final String id;
    private String name;
    private GameMode gameMode;
    private Preset preset = Preset.CLASSIC;
    private boolean enabled = true;
    private boolean autoStart;

    private Location lobby;
    private Location spawn1;
    private Location spawn2;
    private Location pos1;
    private Location pos2;
    private final List<Location> mobSpawns = new ArrayList<>();
    private final Set<MobType> disabledMobs = EnumSet.noneOf(MobType.class);

    private int minPlayers;
    private int maxPlayers;
    /** Seconds; 0 is unlimited. */
    private int timeLimit;
    /** 0 is unlimited. */
    private int maxWaves;
    private int lobbyCountdown = 10;
    private boolean pvpOverride;
    private boolean keepInventory;
    private boolean fallDamage = true;
    private boolean hunger = true;
    private boolean spectatorMode = true;
    private String kitId;
    private String shopId;

    /**
     * The name starts as the id, and the player limits start from the mode's.
     */
    public Arena(String id, GameMode gameMode) {
        this.id = id;
        this.name = id;
        this.gameMode = gameMode;
        this.minPlayers = gameMode.getMinPlayers();
        this.maxPlayers = gameMode.getMaxPlayers();
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public GameMode getGameMode() { return gameMode; }
    /** A new mode brings its own player limits, as at creation. */
    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        this.minPlayers = gameMode.getMinPlayers();
        this.maxPlayers = gameMode.getMaxPlayers();
    }
    public Preset getPreset() { return preset; }
    public void setPreset(Preset preset) { this.preset = preset; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isAutoStart() { return autoStart; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }

    public Location getLobby() { return lobby; }
    public void setLobby(Location lobby) { this.lobby = copy(lobby); }
    public Location getSpawn1() { return spawn1; }
    public void setSpawn1(Location spawn1) { this.spawn1 = copy(spawn1); }
    public Location getSpawn2() { return spawn2; }
    public void setSpawn2(Location spawn2) { this.spawn2 = copy(spawn2); }
    public Location getPos1() { return pos1; }
    public void setPos1(Location pos1) { this.pos1 = copy(pos1); }
    public Location getPos2() { return pos2; }
    public void setPos2(Location pos2) { this.pos2 = copy(pos2); }

    public List<Location> getMobSpawns() { return mobSpawns; }
    public void addMobSpawn(Location loc) { mobSpawns.add(loc.clone()); }
    public void clearMobSpawns() { mobSpawns.clear(); }

    public Set<MobType> getDisabledMobs() { return disabledMobs; }
    public boolean isMobDisabled(MobType type) { return disabledMobs.contains(type); }
    public void toggleMob(MobType type) {
        if (!disabledMobs.remove(type)) disabledMobs.add(type);
    }

    public int getMinPlayers() { return minPlayers; }
    public void setMinPlayers(int minPlayers) { this.minPlayers = minPlayers; }
    public int getMaxPlayers() { return maxPlayers; }
    public void setMaxPlayers(int maxPlayers) { this.maxPlayers = maxPlayers; }
    // The menus step these by a fixed amount; none goes below 0.
    public int getTimeLimit() { return timeLimit; }
    public void setTimeLimit(int timeLimit) { this.timeLimit = Math.max(0, timeLimit); }
    public int getMaxWaves() { return maxWaves; }
    public void setMaxWaves(int maxWaves) { this.maxWaves = Math.max(0, maxWaves); }
    public int getLobbyCountdown() { return lobbyCountdown; }
    public void setLobbyCountdown(int lobbyCountdown) { this.lobbyCountdown = Math.max(0, lobbyCountdown); }
    public boolean isPvpOverride() { return pvpOverride; }
    public void setPvpOverride(boolean pvpOverride) { this.pvpOverride = pvpOverride; }
    public boolean isKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean keepInventory) { this.keepInventory = keepInventory; }
    public boolean isFallDamage() { return fallDamage; }
    public void setFallDamage(boolean fallDamage) { this.fallDamage = fallDamage; }
    public boolean isHunger() { return hunger; }
    public void setHunger(boolean hunger) { this.hunger = hunger; }
    public boolean isSpectatorMode() { return spectatorMode; }
    public void setSpectatorMode(boolean spectatorMode) { this.spectatorMode = spectatorMode; }
    public String getKitId() { return kitId; }
    public void setKitId(String kitId) { this.kitId = kitId; }
    public String getShopId() { return shopId; }
    public void setShopId(String shopId) { this.shopId = shopId; }

    /** A match needs both player spawns. */
    public boolean isComplete() {
        return spawn1 != null && spawn2 != null;
    }

    // ==================== GEOMETRY ====================

    private boolean hasBounds() {
        return pos1 != null && pos2 != null && pos1.getWorld() != null;
    }

    public double getMinX() { return Math.min(pos1.getBlockX(), pos2.getBlockX()); }
    public double getMaxX() { return Math.max(pos1.getBlockX(), pos2.getBlockX()) + 1; }
    public double getMinZ() { return Math.min(pos1.getBlockZ(), pos2.getBlockZ()); }
    public double getMaxZ() { return Math.max(pos1.getBlockZ(), pos2.getBlockZ()) + 1; }
    private int minY() { return Math.min(pos1.getBlockY(), pos2.getBlockY()); }
    private int maxY() { return Math.max(pos1.getBlockY(), pos2.getBlockY()); }

    /**
     * The middle of the bounds at the height a player stands on the floor there; null without
     * bounds.
     */
    public Location getCenter() {
        if (!hasBounds()) return null;
        double x = (getMinX() + getMaxX()) / 2;
        double z = (getMinZ() + getMaxZ()) / 2;
        Integer y = standingY(pos1.getWorld(), (int) Math.floor(x), (int) Math.floor(z));
        return new Location(pos1.getWorld(), x, y != null ? y : minY(), z);
    }

    public boolean isInBoundsHorizontal(Location loc) {
        if (!hasBounds()) return false;
        return loc.getX() >= getMinX() && loc.getX() <= getMaxX()
                && loc.getZ() >= getMinZ() && loc.getZ() <= getMaxZ();
    }

    /**
     * Pulls x and z to the middle of the nearest edge block when outside, keeping world, y, yaw
     * and pitch. Safe.spawn centres on that same block, so its result stays inside.
     */
    public Location clamp(Location loc) {
        Location out = loc.clone();
        if (!hasBounds()) return out;
        out.setX(Math.max(getMinX() + 0.5, Math.min(getMaxX() - 0.5, loc.getX())));
        out.setZ(Math.max(getMinZ() + 0.5, Math.min(getMaxZ() - 0.5, loc.getZ())));
        return out;
    }

    /**
     * The nearest standing spot (two free blocks over solid ground) within radius blocks of loc,
     * looking at loc's own column first and then outwards; loc itself when there is none.
     */
    public Location findSafeGround(Location loc, int radius) {
        if (loc == null || loc.getWorld() == null) return loc;
        World world = loc.getWorld();
        int bx = loc.getBlockX(), by = loc.getBlockY(), bz = loc.getBlockZ();
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the ring at distance r; the inner rings were tried before.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    for (int dy = 0; dy <= radius; dy++) {
                        if (isClear(world, bx + dx, by + dy, bz + dz)) return standAt(world, bx + dx, by + dy, bz + dz, loc);
                        if (dy > 0 && isClear(world, bx + dx, by - dy, bz + dz)) return standAt(world, bx + dx, by - dy, bz + dz, loc);
                    }
                }
            }
        }
        return loc;
    }

    /**
     * With mob spawns set, one of them at random. Otherwise a random column at least margin
     * blocks inside the bounds (the middle when the arena is narrower than two margins), standing
     * on the lowest floor there. Null without bounds or when no try finds ground.
     */
    public Location getSafeMobSpawn(Random random, double margin) {
        if (!mobSpawns.isEmpty()) return mobSpawns.get(random.nextInt(mobSpawns.size())).clone();
        if (!hasBounds()) return null;
        World world = pos1.getWorld();
        for (int i = 0; i < MOB_SPAWN_TRIES; i++) {
            double x = randomBetween(random, getMinX() + margin, getMaxX() - margin);
            double z = randomBetween(random, getMinZ() + margin, getMaxZ() - margin);
            int bx = (int) Math.floor(x), bz = (int) Math.floor(z);
            Integer y = standingY(world, bx, bz);
            if (y != null) return new Location(world, bx + 0.5, y, bz + 0.5, random.nextFloat() * 360f, 0f);
        }
        return null;
    }

    private static double randomBetween(Random random, double low, double high) {
        if (high <= low) return (low + high) / 2;
        return low + random.nextDouble() * (high - low);
    }

    /**
     * Even join slots get spawn1 and odd ones spawn2; when that one is unset, the other. Null when
     * neither is set.
     */
    public Location getPlayerSpawn(int index) {
        Location first = index % 2 == 0 ? spawn1 : spawn2;
        Location other = index % 2 == 0 ? spawn2 : spawn1;
        Location spawn = first != null ? first : other;
        return spawn != null ? spawn.clone() : null;
    }

    /**
     * The lowest standing height in a column of the bounds, from the bottom corner up to one above
     * the top one (so bounds drawn on the floor blocks still find the floor's surface).
     */
    private Integer standingY(World world, int x, int z) {
        for (int y = minY(); y <= maxY() + 1; y++) {
            if (isClear(world, x, y, z)) return y;
        }
        return null;
    }

    // Two passable blocks for feet and head above a solid block, as Safe checks.
    private static boolean isClear(World world, int x, int y, int z) {
        if (y < world.getMinHeight() + 1 || y >= world.getMaxHeight() - 1) return false;
        return isPassable(world.getBlockAt(x, y, z)) && isPassable(world.getBlockAt(x, y + 1, z))
                && world.getBlockAt(x, y - 1, z).getType().isSolid();
    }

    private static boolean isPassable(Block block) {
        Material mat = block.getType();
        if (mat == Material.LAVA || mat == Material.FIRE || mat == Material.SOUL_FIRE
                || mat == Material.MAGMA_BLOCK || mat == Material.WATER || mat == Material.BUBBLE_COLUMN) {
            return false;
        }
        return block.isPassable() || mat.isAir();
    }

    private static Location standAt(World world, int x, int y, int z, Location facing) {
        return new Location(world, x + 0.5, y, z + 0.5, facing.getYaw(), facing.getPitch());
    }

    private static Location copy(Location loc) {
        return loc != null ? loc.clone() : null;
    }

    // ==================== PERSISTENCE ====================

    /**
     * Save this arena to a config section. Locations are written as "world,x,y,z,yaw,pitch".
     */
    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("mode", gameMode.name());
        section.set("preset", preset.name());
        section.set("enabled", enabled);
        section.set("auto-start", autoStart);
        section.set("lobby", locToString(lobby));
        section.set("spawn1", locToString(spawn1));
        section.set("spawn2", locToString(spawn2));
        section.set("pos1", locToString(pos1));
        section.set("pos2", locToString(pos2));
        List<String> spawns = new ArrayList<>();
        for (Location loc : mobSpawns) spawns.add(locToString(loc));
        section.set("mob-spawns", spawns);
        List<String> disabled = new ArrayList<>();
        for (MobType type : disabledMobs) disabled.add(type.name());
        section.set("disabled-mobs", disabled);
        section.set("min-players", minPlayers);
        section.set("max-players", maxPlayers);
        section.set("time-limit", timeLimit);
        section.set("max-waves", maxWaves);
        section.set("lobby-countdown", lobbyCountdown);
        section.set("pvp-override", pvpOverride);
        section.set("keep-inventory", keepInventory);
        section.set("fall-damage", fallDamage);
        section.set("hunger", hunger);
        section.set("spectator-mode", spectatorMode);
        section.set("kit", kitId);
        section.set("shop", shopId);
    }

    /**
     * Load an arena from a config section. Missing keys keep the new-arena defaults; locations in
     * a world that is not loaded are dropped.
     */
    public static Arena load(String id, ConfigurationSection section) {
        Arena arena = new Arena(id, GameMode.fromName(section.getString("mode")));
        arena.name = section.getString("name", id);
        arena.preset = Preset.fromName(section.getString("preset"));
        arena.enabled = section.getBoolean("enabled", arena.enabled);
        arena.autoStart = section.getBoolean("auto-start", arena.autoStart);
        arena.lobby = locFromString(section.getString("lobby"));
        arena.spawn1 = locFromString(section.getString("spawn1"));
        arena.spawn2 = locFromString(section.getString("spawn2"));
        arena.pos1 = locFromString(section.getString("pos1"));
        arena.pos2 = locFromString(section.getString("pos2"));
        for (String s : section.getStringList("mob-spawns")) {
            Location loc = locFromString(s);
            if (loc != null) arena.mobSpawns.add(loc);
        }
        // Names that are not a MobType are skipped.
        for (String s : section.getStringList("disabled-mobs")) {
            try { arena.disabledMobs.add(MobType.valueOf(s)); } catch (IllegalArgumentException ignored) {}
        }
        arena.minPlayers = section.getInt("min-players", arena.minPlayers);
        arena.maxPlayers = section.getInt("max-players", arena.maxPlayers);
        arena.timeLimit = section.getInt("time-limit", arena.timeLimit);
        arena.maxWaves = section.getInt("max-waves", arena.maxWaves);
        arena.lobbyCountdown = section.getInt("lobby-countdown", arena.lobbyCountdown);
        arena.pvpOverride = section.getBoolean("pvp-override", arena.pvpOverride);
        arena.keepInventory = section.getBoolean("keep-inventory", arena.keepInventory);
        arena.fallDamage = section.getBoolean("fall-damage", arena.fallDamage);
        arena.hunger = section.getBoolean("hunger", arena.hunger);
        arena.spectatorMode = section.getBoolean("spectator-mode", arena.spectatorMode);
        arena.kitId = section.getString("kit");
        arena.shopId = section.getString("shop");
        return arena;
    }

    private static String locToString(Location loc) {
        if (loc == null || loc.getWorld() == null) return null;
        return loc.getWorld().getName() + "," + loc.getX() + "," + loc.getY() + "," + loc.getZ()
                + "," + loc.getYaw() + "," + loc.getPitch();
    }

    private static Location locFromString(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length < 6) return null;
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) return null;
        try {
            return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                    Double.parseDouble(parts[3]), Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
