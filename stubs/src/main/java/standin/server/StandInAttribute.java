// Stand-in for the Bukkit server (stubs/): only what ArenaMaker and the console need.
package standin.server;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/** An attribute with a base value and the type's default; no modifiers. */
final class StandInAttribute implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double base;

    StandInAttribute(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.base = defaultValue;
    }

    @Override public Attribute getAttribute() { return attribute; }
    @Override public double getBaseValue() { return base; }
    @Override public void setBaseValue(double value) { base = value; }
    @Override public double getValue() { return base; }
    @Override public double getDefaultValue() { return defaultValue; }
}
