// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE, GENERIC_MOVEMENT_SPEED
}
