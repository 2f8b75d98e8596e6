// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.Yaml;

/** One flat world: bedrock at -64, stone, dirt, grass at y=63, air above; changed blocks kept sparsely. */
public final class StandInWorld implements World {
    static final int MIN_HEIGHT = -64, MAX_HEIGHT = 320, GROUND = 63;

    record Pos(int x, int y, int z) {}

    final StandInServer server;
    private final String name;
    private final Map<Pos, Material> changed = new LinkedHashMap<>();
    private final Map<Pos, String[]> signs = new LinkedHashMap<>();
    final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    private final Chunk chunk = () -> true;

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public int getMinHeight() { return MIN_HEIGHT; }
    @Override public int getMaxHeight() { return MAX_HEIGHT; }
    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    /**
     * Any location gets the same single chunk object in this stub, unlike Bukkit, which returns
     * the chunk that contains the given location.
     */
    @Override public Chunk getChunkAt(Location location) { return chunk; }
    Location getSpawnLocation() { return new Location(this, 0, GROUND + 1, 0); }

    static Material generated(int y) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return Material.VOID_AIR;
        if (y == MIN_HEIGHT) return Material.BEDROCK;
        if (y < GROUND - 3) return Material.STONE;
        if (y < GROUND) return Material.DIRT;
        return y == GROUND ? Material.GRASS_BLOCK : Material.AIR;
    }

    Material typeAt(int x, int y, int z) {
        return changed.getOrDefault(new Pos(x, y, z), generated(y));
    }

    void setTypeAt(int x, int y, int z, Material type) {
        if (y < MIN_HEIGHT || y >= MAX_HEIGHT) return;
        Pos p = new Pos(x, y, z);
        if (type == generated(y)) changed.remove(p); else changed.put(p, type);
        if (!isSign(type)) signs.remove(p);
        else signs.putIfAbsent(p, new String[] {"", "", "", ""});
    }

    static boolean isSign(Material type) { return type.name().endsWith("_SIGN"); }

    String[] linesAt(int x, int y, int z) {
        String[] lines = signs.get(new Pos(x, y, z));
        return lines == null ? null : lines.clone();
    }

    void setLinesAt(int x, int y, int z, String[] lines) {
        Pos p = new Pos(x, y, z);
        if (signs.containsKey(p)) signs.put(p, lines.clone());
    }

    // ---- entities ----

    <T extends StandInEntity> T add(T entity) {
        entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    @Override
    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        if (type == EntityType.FIREWORK_ROCKET) return spawn(location, Firework.class);
        // Besides firework rockets, only living non-player types spawn here and anything else
        // throws, whereas Bukkit can also spawn many non-living entity types, such as boats or
        // minecarts, through this call.
        if (!type.isAlive() || type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        return add(new StandInMob(this, type, location));
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (type == Firework.class) return type.cast(add(new StandInFirework(this, location)));
        // Every class other than Firework throws in this stub, while Bukkit's spawn accepts most
        // entity classes.
        throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName());
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        return add(new StandInItem(this, location, item.clone()));
    }

    // Sounds, particles and lightning are only seen, never stored.
    @Override public void strikeLightningEffect(Location location) {}
    @Override public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {}
    @Override public void spawnParticle(Particle particle, Location location, int count) {}
    @Override public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra) {}
    @Override public <T> void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double extra, T data) {}
    @Override public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {}

    // ---- the world's blocks on disk (the server folder's <name>.yml), as a real server keeps its world ----

    void save(File file) throws IOException {
        List<String> blocks = new ArrayList<>();
        changed.forEach((p, m) -> blocks.add(p.x() + " " + p.y() + " " + p.z() + " " + m.name()));
        Map<String, List<String>> lines = new LinkedHashMap<>();
        signs.forEach((p, l) -> lines.put(p.x() + " " + p.y() + " " + p.z(), List.of(l)));
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("blocks", blocks);
        doc.put("signs", lines);
        file.getParentFile().mkdirs();
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml().dump(doc, w);
        }
    }

    @SuppressWarnings("unchecked")
    void load(File file) throws IOException {
        if (!file.exists()) return;
        Map<String, Object> doc;
        try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            doc = new Yaml().load(r);
        }
        if (doc == null) return;
        for (String b : (List<String>) doc.getOrDefault("blocks", List.of())) {
            String[] f = b.split(" ");
            Material m = Material.getMaterial(f[3]);
            if (m != null) setTypeAt(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), m);
        }
        ((Map<String, List<String>>) doc.getOrDefault("signs", Map.of())).forEach((k, l) -> {
            String[] f = k.split(" ");
            setLinesAt(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), l.toArray(new String[0]));
        });
    }
}
