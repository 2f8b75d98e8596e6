// Stand-in for the PlaceholderAPI API (stubs/): only the members ArenaMaker calls.
package me.clip.placeholderapi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/** The plug-in named "PlaceholderAPI": the registered expansions by lower-case identifier. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

    /** Stand-in's own: adds an expansion unless its identifier is taken. */
    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }
}
