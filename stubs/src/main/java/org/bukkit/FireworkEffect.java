// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public final class FireworkEffect implements ConfigurationSerializable {
    public enum Type { BALL, BALL_LARGE, STAR, BURST, CREEPER }

    private final Type type;
    private final boolean trail;
    private final List<Color> colors, fadeColors;

    private FireworkEffect(Type type, boolean trail, List<Color> colors, List<Color> fadeColors) {
        if (colors.isEmpty()) throw new IllegalStateException("Cannot make a firework effect without any colour");
        this.type = type;
        this.trail = trail;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Type type = Type.BALL;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();

        Builder() {}

        public Builder with(Type type) {
            if (type == null) throw new IllegalArgumentException("Cannot have null type");
            this.type = type;
            return this;
        }

        public Builder withColor(Color... colors) {
            // A null colour is accepted here and fails only later, as a NullPointerException from
            // List.copyOf in build(); Bukkit rejects it at once with IllegalArgumentException.
            this.colors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder withFade(Color... colors) {
            this.fadeColors.addAll(Arrays.asList(colors));
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public FireworkEffect build() { return new FireworkEffect(type, trail, colors, fadeColors); }
    }

    @Override
    public Map<String, Object> serialize() {
        // No "flicker" entry is written, because this effect has no flicker setting, while
        // Bukkit's map also carries one.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("trail", trail);
        map.put("colors", colors);
        map.put("fade-colors", fadeColors);
        map.put("type", type.name());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static FireworkEffect deserialize(Map<String, Object> map) {
        return new FireworkEffect(Type.valueOf((String) map.get("type")),
                Boolean.TRUE.equals(map.get("trail")), (List<Color>) map.get("colors"),
                (List<Color>) map.getOrDefault("fade-colors", List.of()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect e && e.type == type && e.trail == trail
                && e.colors.equals(colors) && e.fadeColors.equals(fadeColors);
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(type, trail, colors, fadeColors); }
}
