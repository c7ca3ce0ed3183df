package org.bukkit.plugin.java;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.command.PluginCommand;

/**
 * Stand-in for Paper's JavaPlugin. The stand-in server calls init with what plugin.yml declares,
 * where Paper's class loader would.
 */
public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private File dataFolder;
    private Logger logger;
    private PluginMeta pluginMeta;
    private boolean enabled;

    public final void init(String name, String version, File dataFolder, Collection<String> commandNames) {
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
        this.pluginMeta = new PluginMeta(version);
        commandNames.forEach(command -> commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand()));
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public PluginMeta getPluginMeta() {
        return pluginMeta;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Only sets the flag here; Bukkit's setEnabled is protected and itself calls onEnable or
     * onDisable when the state changes.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
