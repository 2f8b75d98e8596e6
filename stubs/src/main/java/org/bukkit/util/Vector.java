// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.util;

public class Vector implements Cloneable {
    protected double x, y, z;

    public Vector() {}

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector v && Double.compare(x, v.x) == 0 && Double.compare(y, v.y) == 0
                && Double.compare(z, v.z) == 0;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(x, y, z); }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
