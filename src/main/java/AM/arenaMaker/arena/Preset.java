package AM.arenaMaker.arena;

import org.bukkit.Material;

/**
 * The look an arena is labelled with. The admin menu cycles through these in declaration order;
 * the floor material is the icon menus show for the arena.
 */
public enum Preset {

    CLASSIC ("Classic", Material.GRASS_BLOCK),
    DESERT  ("Desert",  Material.SAND),
    SNOW    ("Snow",    Material.SNOW_BLOCK),
    NETHER  ("Nether",  Material.NETHERRACK),
    END     ("The End", Material.END_STONE);

    private final String display;
    private final Material floor;

    Preset(String display, Material floor) {
        this.display = display;
        this.floor = floor;
    }

    public String getDisplay() { return display; }
    public Material getFloor() { return floor; }

    /** Parse a preset by name; falls back to CLASSIC. */
    public static Preset fromName(String name) {
        for (Preset p : values()) {
            if (p.name().equalsIgnoreCase(name)) return p;
        }
        return CLASSIC;
    }
}
