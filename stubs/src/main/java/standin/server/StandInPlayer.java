// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

/** A connected player; what the player is shown is printed as "[name] ..." and kept in shown. */
public final class StandInPlayer extends StandInLiving implements Player {
    private final String name;
    boolean op;
    boolean online = true;
    private GameMode gameMode = GameMode.SURVIVAL;
    int food = 20;
    int level;
    float exp;
    final StandInPlayerInventory inventory = new StandInPlayerInventory();
    StandInView view;
    private final List<String> shown = new ArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override public void respawn() { StandInPlayer.this.respawn(); }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            show(position == ChatMessageType.ACTION_BAR ? "actionbar: " + text : text);
        }
    };

    StandInPlayer(StandInWorld world, String name, boolean op, Location location) {
        super(world, uuidOf(name), EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    /** Offline-mode UUID, derived from the name and so stable across restarts. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Takes over what a player who left had (a real server keeps it in its player data). */
    void copyFrom(StandInPlayer old) {
        location = old.location.clone();
        health = Math.min(old.health, getMaxHealth());
        dead = old.dead;
        food = old.food;
        level = old.level;
        exp = old.exp;
        gameMode = old.gameMode;
        fireTicks = old.fireTicks;
        effects.putAll(old.effects);
        inventory.setContents(old.inventory.getContents());
    }

    void show(String text) {
        for (String line : (text == null ? "" : text).split("\n", -1)) {
            String printed = "[" + name + "] " + StandInServer.strip(line);
            shown.add(printed);
            world.server.print(printed);
        }
    }

    /** Every line this player was shown, in order. */
    public List<String> shown() { return shown; }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean hasPermission(String permission) { return world.server.hasPermission(this, permission); }
    @Override public void sendMessage(String message) { show(message); }
    @Override public void sendTitle(String title, String subtitle) { sendTitle(title, subtitle, 10, 70, 20); }
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade and stay times are ignored and the title is printed once as a line.
        show("title: " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }
    @Override public boolean performCommand(String command) { return world.server.dispatchCommand(this, command); }
    @Override public Spigot spigot() { return spigot; }

    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }
    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int value) { food = value; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int value) { level = value; }
    @Override public float getExp() { return exp; }
    @Override public void setExp(float value) { exp = value; }

    // Sounds and particles are only heard and seen.
    @Override public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {}
    /**
     * Empty, as is playSound above, where a real server sends the sound or particles to the
     * player's client.
     */
    @Override public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {}

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = new StandInView(this, (StandInInventory) inventory);
        show("menu: " + view.getTitle());
        return view;
    }

    /**
     * Only forgets the view, where a real server also fires InventoryCloseEvent and tells the
     * client.
     */
    @Override public void closeInventory() { view = null; }

    @Override
    public boolean teleport(Location target) {
        if (dead) return false;
        return super.teleport(target);
    }

    /**
     * Death as a real server does it: PlayerDeathEvent with the inventory as drops; the drops
     * fall, the inventory empties unless kept, and the death message goes to everyone.
     */
    @Override
    void die() {
        health = 0;
        dead = true;
        view = null;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack i : inventory.getContents()) if (i != null) drops.add(i.clone());
        String message = killer != null ? name + " was slain by " + killer.getName()
                : lastCause == DamageCause.FALL ? name + " fell from a high place" : name + " died";
        PlayerDeathEvent event = new PlayerDeathEvent(this, drops, Math.min(level * 7, 100), message);
        world.server.callEvent(event);
        for (ItemStack drop : event.getDrops()) world.dropItemNaturally(location, drop);
        if (!event.getKeepInventory()) inventory.clear();
        if (!event.getKeepLevel()) { level = 0; exp = 0; }
        effects.clear();
        fireTicks = 0;
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) world.server.broadcast(event.getDeathMessage());
    }

    /** Back from death: PlayerRespawnEvent decides where; health and food come back full. */
    void respawn() {
        if (!dead || !online) return;
        Location at = world.server.respawn(this, world.getSpawnLocation());
        dead = false;
        health = getMaxHealth();
        food = 20;
        fireTicks = 0;
        fallDistance = 0;
        killer = null;
        lastCause = null;
        location = at.clone();
    }

    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
