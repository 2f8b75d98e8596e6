// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** YAML on SnakeYAML. Serializable objects are written as maps with their type under "==" and rebuilt through
 * ConfigurationSerialization on load; other maps load as sections. */
public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setWidth(Integer.MAX_VALUE);
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        // This stub dumps only values, with no header and no comments, whereas Bukkit's
        // YamlConfiguration writes its header and the comments it read by default.
        String dump = yaml().dump(toPlain(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // Comments in the text are dropped by this load, while Bukkit's YamlConfiguration
            // parses and keeps them by default.
            input = fromPlain(yaml().load(contents));
        } catch (YAMLException | IllegalArgumentException | ClassCastException e) {
            throw new InvalidConfigurationException("Cannot read YAML: " + e.getMessage(), e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (input == null) return;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) input).entrySet()) {
            if (e.getValue() instanceof Map<?, ?> sub) createSection(e.getKey().toString(), sub);
            else set(e.getKey().toString(), e.getValue());
        }
    }

    // Sections and serializable objects to maps, arrays to lists, all the way down.
    private static Object toPlain(Object o) {
        if (o instanceof ConfigurationSection s) return toPlain(s.getValues(false));
        if (o instanceof ConfigurationSerializable cs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(cs.getClass()));
            cs.serialize().forEach((k, v) -> m.put(k, toPlain(v)));
            return m;
        }
        if (o instanceof Map<?, ?> map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            map.forEach((k, v) -> m.put(k, toPlain(v)));
            return m;
        }
        if (o instanceof Collection<?> c) {
            List<Object> l = new ArrayList<>();
            for (Object e : c) l.add(toPlain(e));
            return l;
        }
        if (o != null && o.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) l.add(toPlain(Array.get(o, i)));
            return l;
        }
        return o;
    }

    // Innermost first: a map with "==" becomes its object once its own values are rebuilt.
    private static Object fromPlain(Object o) {
        if (o instanceof Map<?, ?> map) {
            Map<String, Object> m = new LinkedHashMap<>();
            map.forEach((k, v) -> m.put(String.valueOf(k), fromPlain(v)));
            return m.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? ConfigurationSerialization.deserializeObject(m) : m;
        }
        if (o instanceof List<?> list) {
            List<Object> l = new ArrayList<>();
            for (Object e : list) l.add(fromPlain(e));
            return l;
        }
        return o;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            LOG.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
