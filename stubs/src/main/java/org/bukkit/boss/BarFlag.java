// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.boss;

public enum BarFlag { DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG }
