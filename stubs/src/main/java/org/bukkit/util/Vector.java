// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector() {}

    public Vector zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }
}
