// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, SPIDER, CREEPER, ENDERMAN, WITCH, BLAZE, WITHER_SKELETON, PIGLIN_BRUTE, VINDICATOR,
    RAVAGER, WARDEN, PLAYER, FIREWORK_ROCKET(false), ITEM(false);

    private final boolean living;

    EntityType() { this(true); }

    EntityType(boolean living) { this.living = living; }

    public boolean isAlive() { return living; }
}
