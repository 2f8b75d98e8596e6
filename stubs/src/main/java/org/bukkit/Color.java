// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public final class Color implements ConfigurationSerializable {
    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color YELLOW = fromRGB(0xFFFF00);
    public static final Color LIME = fromRGB(0x00FF00);
    public static final Color AQUA = fromRGB(0x00FFFF);
    public static final Color BLUE = fromRGB(0x0000FF);

    private final int red, green, blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Colour component out of range 0-255: " + red + "," + green + "," + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) { return new Color(red, green, blue); }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + Integer.toHexString(rgb));
        return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
    }

    public int asRGB() { return red << 16 | green << 8 | blue; }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("RED", red);
        map.put("GREEN", green);
        map.put("BLUE", blue);
        return map;
    }

    public static Color deserialize(Map<String, Object> map) {
        // A missing component gives a NullPointerException and a non-number a ClassCastException
        // here, whereas Bukkit checks both and throws IllegalArgumentException.
        return fromRGB(((Number) map.get("RED")).intValue(), ((Number) map.get("GREEN")).intValue(),
                ((Number) map.get("BLUE")).intValue());
    }

    @Override
    public boolean equals(Object o) { return o instanceof Color c && c.asRGB() == asRGB(); }

    @Override
    public int hashCode() { return asRGB(); }

    @Override
    public String toString() { return "Color:[rgb0x" + String.format("%06X", asRGB()) + "]"; }
}
