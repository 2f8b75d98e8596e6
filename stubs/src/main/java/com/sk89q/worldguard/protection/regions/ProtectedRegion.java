// Stand-in for the WorldGuard API (stubs/): only the members ArenaMaker calls.
package com.sk89q.worldguard.protection.regions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {
    private static final Pattern VALID_ID = Pattern.compile("^[A-Za-z0-9_,'\\-\\+/]+$");

    private final String id;
    protected BlockVector3 min, max;
    private final Map<Flag<?>, Object> flags = new LinkedHashMap<>();

    protected ProtectedRegion(String id) {
        if (id == null || !VALID_ID.matcher(id).matches()) throw new IllegalArgumentException("Invalid region ID: " + id);
        this.id = id.toLowerCase();
    }

    public String getId() { return id; }
    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }

    /** A null value removes the flag. */
    public <T extends Flag<V>, V> void setFlag(T flag, V value) {
        if (value == null) flags.remove(flag); else flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <T extends Flag<V>, V> V getFlag(T flag) { return (V) flags.get(flag); }
}
