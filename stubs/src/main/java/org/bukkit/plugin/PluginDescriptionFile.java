// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml declares: name, version, main class and commands. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.main = mainClass;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Map<String, Object> map;
        try {
            map = new Yaml().load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "Invalid plugin.yml");
        }
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException(null, "plugin.yml needs name, version and main");
        }
        // Bukkit also rejects names with characters other than letters, digits, spaces,
        // underscores, periods and hyphens, and turns spaces into underscores; this stub keeps the
        // name unchanged.
        name = map.get("name").toString();
        version = map.get("version").toString();
        main = map.get("main").toString();
        Object cmds = map.get("commands");
        if (cmds instanceof Map<?, ?> m) {
            m.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> vm ? (Map<String, Object>) vm : new LinkedHashMap<>()));
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return Collections.unmodifiableMap(commands); }
}
