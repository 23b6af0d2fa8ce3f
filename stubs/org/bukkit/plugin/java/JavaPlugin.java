// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import standin.Host;

/** A plug-in's main class: name, data folder, logger, config.yml and commands. */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Sets what the loader read from plugin.yml (called by the server before onEnable). */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Host.logger(name);
    }
    /** Called by the server when it enables or disables the plug-in; isEnabled() already answers the new state. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }
    /** The commands plugin.yml declares (filled by the loader). */
    public final Map<String, PluginCommand> commands() { return commands; }

    public void onEnable() { }
    public void onDisable() { }

    @Override public String getName() { return name; }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public File getDataFolder() { return dataFolder; }
    public Server getServer() { return Host.server; }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
    public InputStream getResource(String file) { return getClass().getClassLoader().getResourceAsStream(file); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
    /** Reads config.yml from the data folder, with the jar's config.yml as defaults. */
    public void reloadConfig() {
        config = new FileConfiguration();
        File file = new File(dataFolder, "config.yml");
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | RuntimeException e) {
            logger.log(Level.SEVERE, "Cannot load " + file, e);
        }
        try (InputStream in = getResource("config.yml")) {
            if (in != null) config.setDefaults(FileConfiguration.loadConfiguration(in));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Cannot read the default config.yml", e);
        }
    }
    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), e);
        }
    }
    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml to " + file, e);
        }
    }
}
