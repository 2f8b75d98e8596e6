package AM.arenaMaker.game;

import org.bukkit.entity.EntityType;

/**
 * Mob types waves are built from. The base health is scaled by the wave and the difficulty when
 * the mob spawns; the points are what a kill is worth before the difficulty's points multiplier.
 */
public enum MobType {

    /**
     * Columns follow the constructor order: entity, display, base health, speed, points. A speed
     * multiplier of exactly 1.0 leaves the entity's own speed untouched.
     */
    ZOMBIE          (EntityType.ZOMBIE,          "Zombie",          20.0,  1.0,  10),
    SKELETON        (EntityType.SKELETON,        "Skeleton",        20.0,  1.0,  15),
    SPIDER          (EntityType.SPIDER,          "Spider",          16.0,  1.1,  12),
    CREEPER         (EntityType.CREEPER,         "Creeper",         20.0,  1.0,  20),
    ENDERMAN        (EntityType.ENDERMAN,        "Enderman",        40.0,  1.0,  30),
    WITCH           (EntityType.WITCH,           "Witch",           26.0,  1.0,  25),
    BLAZE           (EntityType.BLAZE,           "Blaze",           20.0,  1.0,  25),
    WITHER_SKELETON (EntityType.WITHER_SKELETON, "Wither Skeleton", 20.0,  1.1,  35),
    PIGLIN_BRUTE    (EntityType.PIGLIN_BRUTE,    "Piglin Brute",    50.0,  1.0,  40),
    VINDICATOR      (EntityType.VINDICATOR,      "Vindicator",      24.0,  1.0,  30),
    RAVAGER         (EntityType.RAVAGER,         "Ravager",         100.0, 0.9,  75),
    WARDEN          (EntityType.WARDEN,          "Warden",          250.0, 0.8,  150);

    private final EntityType entityType;
    private final String display;
    private final double baseHealth;
    private final double speedMult;
    private final int points;

    MobType(EntityType entityType, String display, double baseHealth, double speedMult, int points) {
        this.entityType = entityType;
        this.display = display;
        this.baseHealth = baseHealth;
        this.speedMult = speedMult;
        this.points = points;
    }

    public EntityType getEntityType() { return entityType; }
    public String getDisplay()        { return display; }
    public double getBaseHealth()     { return baseHealth; }
    public double getSpeedMult()      { return speedMult; }
    public int getPoints()            { return points; }

    /** Parse a type by name; falls back to ZOMBIE. */
    public static MobType fromName(String name) {
        // Matching is against the constant name, ignoring case. Unknown names and null fall back
        // to ZOMBIE.
        for (MobType m : values()) {
            if (m.name().equalsIgnoreCase(name)) return m;
        }
        return ZOMBIE;
    }
}
