// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.configuration.serialization;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import standin.data.Meta;

/** The registry behind the "==" type key in YAML: alias to class, and back to an object through the class's
 * static deserialize(Map), static valueOf(Map) or (Map) constructor. */
public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> BY_ALIAS = new HashMap<>();
    private static final Map<Class<?>, String> ALIAS_OF = new HashMap<>();

    static {
        registerClass(ItemStack.class);
        registerClass(Meta.class, "ItemMeta");
        registerClass(PotionEffect.class, "PotionEffect");
        registerClass(Color.class, "Color");
        registerClass(FireworkEffect.class, "Firework");
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        BY_ALIAS.put(alias, clazz);
        ALIAS_OF.putIfAbsent(clazz, alias);
    }

    /** The registered alias of the class or its nearest registered superclass, else the class name. */
    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        // Bukkit reads the alias from the class's SerializableAs or DelegateDeserialization
        // annotation; this stub reads the registered aliases instead.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            String alias = ALIAS_OF.get(c);
            if (alias != null) return alias;
        }
        return clazz.getName();
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = BY_ALIAS.get(alias);
        if (clazz != null) return clazz;
        // Loading an unregistered class by name happens only in this stub; Bukkit's lookup gives
        // null for any alias that is not registered.
        try {
            Class<?> c = Class.forName(alias, true, Thread.currentThread().getContextClassLoader());
            return ConfigurationSerializable.class.isAssignableFrom(c) ? c.asSubclass(ConfigurationSerializable.class) : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        return deserializeObject(args, clazz);
    }

    /** Null (with a logged error) when the class's own deserializer fails, as on a real server. */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args,
            Class<? extends ConfigurationSerializable> clazz) {
        try {
            for (String name : new String[] {"deserialize", "valueOf"}) {
                try {
                    Method m = clazz.getDeclaredMethod(name, Map.class);
                    if (Modifier.isStatic(m.getModifiers()) && clazz.isAssignableFrom(m.getReturnType())) {
                        return (ConfigurationSerializable) m.invoke(null, args);
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
            return clazz.getConstructor(Map.class).newInstance(args);
        } catch (NoSuchMethodException e) {
            // Bukkit gives null when no deserializer is found; this stub throws.
            throw new IllegalArgumentException("Could not find a deserializer for " + clazz.getName());
        } catch (InvocationTargetException e) {
            // A deserializer that throws ends the search here with null; Bukkit logs it and goes
            // on to valueOf and then the constructor.
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call deserializer of " + clazz.getName() + " for data " + args, e.getCause());
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not call deserializer of " + clazz.getName(), e);
        }
    }
}
