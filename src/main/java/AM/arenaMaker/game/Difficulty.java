package AM.arenaMaker.game;

import org.bukkit.ChatColor;

/**
 * Difficulty levels a session can run at. Each level scales mob health and damage, the points
 * players earn and the prices they pay, and sets how many lives a player starts with in wave
 * modes.
 */
public enum Difficulty {

    /**
     * Columns follow the constructor order: display, color, health, damage, points, price, lives.
     * A level with 0 lives eliminates on the first death in wave modes.
     */
    EASY      ("Easy",      ChatColor.GREEN,    0.75, 0.75, 0.8, 0.9, 5),
    NORMAL    ("Normal",    ChatColor.YELLOW,   1.0,  1.0,  1.0, 1.0, 3),
    HARD      ("Hard",      ChatColor.RED,      1.5,  1.5,  1.5, 1.2, 1),
    NIGHTMARE ("Nightmare", ChatColor.DARK_RED, 2.0,  2.0,  2.0, 1.5, 0);

    private final String display;
    private final ChatColor color;
    private final double healthMult;   // mob max health
    private final double damageMult;   // mob attack damage
    private final double pointsMult;   // points earned for kills and wave bonuses
    private final double priceMult;    // shop prices
    private final int startingLives;

    Difficulty(String display, ChatColor color, double healthMult, double damageMult,
               double pointsMult, double priceMult, int startingLives) {
        this.display = display;
        this.color = color;
        this.healthMult = healthMult;
        this.damageMult = damageMult;
        this.pointsMult = pointsMult;
        this.priceMult = priceMult;
        this.startingLives = startingLives;
    }

    public String getDisplay()      { return display; }
    public ChatColor getColor()     { return color; }
    public double getHealthMult()   { return healthMult; }
    public double getDamageMult()   { return damageMult; }
    public double getPointsMult()   { return pointsMult; }
    public double getPriceMult()    { return priceMult; }
    public int getStartingLives()   { return startingLives; }

    public String getFormatted() { return color + display; }

    /** Parse a level by its constant name, ignoring case; null for an unknown name. */
    public static Difficulty fromName(String name) {
        for (Difficulty d : values()) {
            if (d.name().equalsIgnoreCase(name)) return d;
        }
        return null;
    }
}
