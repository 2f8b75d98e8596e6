package AM.arenaMaker.game;

import org.bukkit.ChatColor;
import org.bukkit.Color;

/**
 * Team / role used by ModeController for TDM, KOTH and Infected.
 * Each team has a display name, chat color, and armor color.
 */
public enum Team {

    /**
     * rgb tints leather armor; the ChatColor prefixes titles and chat text.
     */
    RED("Red",     ChatColor.RED,    Color.fromRGB(220, 40, 40)),
    BLUE("Blue",   ChatColor.BLUE,   Color.fromRGB(50, 80, 220)),
    SURVIVOR("Survivors", ChatColor.GREEN, Color.fromRGB(80, 200, 80)),
    INFECTED("Infected",  ChatColor.DARK_PURPLE, Color.fromRGB(120, 40, 160)),
    /**
     * NONE is what ModeController.getTeam returns for unassigned players.
     */
    NONE("None",   ChatColor.GRAY,   Color.fromRGB(160, 160, 160));

    private final String display;
    private final ChatColor color;
    private final Color rgb;

    Team(String display, ChatColor color, Color rgb) {
        this.display = display;
        this.color = color;
        this.rgb = rgb;
    }

    public String getDisplay()   { return display; }
    public ChatColor getColor()  { return color; }
    public Color getRgb()        { return rgb; }

    /** Opposite team: RED<->BLUE, SURVIVOR<->INFECTED, otherwise NONE. */
    public Team opposite() {
        // NONE maps to itself, so callers never get null.
        switch (this) {
            case RED:        return BLUE;
            case BLUE:       return RED;
            case SURVIVOR:   return INFECTED;
            case INFECTED:   return SURVIVOR;
            default:         return NONE;
        }
    }
}
