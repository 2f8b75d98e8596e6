// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
