// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.event;

/** Handlers run from LOWEST to MONITOR. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
