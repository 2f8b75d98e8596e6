package AM.arenaMaker.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Chat output in one look: a short prefix, grey body text, aqua accents, red errors and green
 * successes. raw sends a line exactly as given.
 */
public final class Msg {

    private static final String PRIMARY = ChatColor.DARK_AQUA.toString();
    public static final String SECONDARY = ChatColor.GRAY.toString();
    public static final String HIGHLIGHT = ChatColor.AQUA.toString();

    private static final String PREFIX = ChatColor.DARK_GRAY + "[" + PRIMARY + "Arena" + ChatColor.DARK_GRAY + "] ";

    private Msg() {}

    public static void send(CommandSender to, String text) {
        body(to, SECONDARY, text);
    }

    public static void info(CommandSender to, String text) {
        body(to, PRIMARY, text);
    }

    public static void error(CommandSender to, String text) {
        body(to, ChatColor.RED.toString(), text);
    }

    public static void success(CommandSender to, String text) {
        body(to, ChatColor.GREEN.toString(), text);
    }

    // Each accent ends in a reset, which becomes this line's body colour again.
    private static void body(CommandSender to, String colour, String text) {
        to.sendMessage(PREFIX + colour + text.replace(ChatColor.RESET.toString(), colour));
    }

    public static void raw(CommandSender to, String text) {
        to.sendMessage(text);
    }

    /** Highlights a value; send, error, success and info go back to their body colour after it. */
    public static String accent(String text) {
        return HIGHLIGHT + text + ChatColor.RESET;
    }

    public static void title(Player player, String title, String subtitle) {
        player.sendTitle(title, subtitle, 10, 40, 10);
    }

    public static void actionBar(Player player, String text) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
    }
}
