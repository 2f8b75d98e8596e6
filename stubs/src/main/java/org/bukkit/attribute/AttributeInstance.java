// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.attribute;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    double getValue();

    double getDefaultValue();
}
