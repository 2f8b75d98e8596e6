// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}
