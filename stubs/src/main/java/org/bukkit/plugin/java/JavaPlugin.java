// Stand-in for the Bukkit API (stubs/): only the members ArenaMaker calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.server.StandInServer;

/** The plug-in base class; the stand-in server hands each new instance its server, description and folder. */
public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final ClassLoader classLoader;
    private final Logger logger;
    private final File configFile;
    private FileConfiguration newConfig;
    private boolean enabled;

    protected JavaPlugin() {
        StandInServer.PluginSetup setup = StandInServer.takeSetup(getClass());
        this.server = setup.server();
        this.description = setup.description();
        this.dataFolder = setup.dataFolder();
        this.classLoader = setup.loader();
        this.logger = setup.logger();
        this.configFile = new File(dataFolder, "config.yml");
    }

    @Override public void onEnable() {}
    @Override public void onDisable() {}

    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public final Server getServer() { return server; }
    @Override public final boolean isEnabled() { return enabled; }

    /** Called by the server around onEnable/onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    public PluginCommand getCommand(String name) {
        return ((StandInServer) server).getPluginCommand(name, this);
    }

    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    public void reloadConfig() {
        // Loads only the file on disk; Bukkit also sets the bundled config.yml as defaults, so
        // keys missing from the file read from it there but come back absent here.
        newConfig = YamlConfiguration.loadConfiguration(configFile);
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + getName());
        File outFile = new File(dataFolder, resourcePath);
        try (in) {
            if (outFile.exists() && !replace) {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            outFile.getParentFile().mkdirs();
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }
}
