// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit;

public enum Particle {
    ANGRY_VILLAGER, BLOCK, CRIT, DUST, END_ROD, EXPLOSION, EXPLOSION_EMITTER, FLAME, LARGE_SMOKE, LAVA, PORTAL,
    REVERSE_PORTAL, SMALL_FLAME, SMOKE, SOUL, SOUL_FIRE_FLAME, WITCH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) throw new IllegalArgumentException("color");
            this.color = color;
            this.size = size;
        }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}
