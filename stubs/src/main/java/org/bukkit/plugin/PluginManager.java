package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for Paper's plugin manager: it enables and disables the one loaded plug-in.
 */
public final class PluginManager {
    private final BukkitScheduler scheduler;

    public PluginManager(BukkitScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            // Enabled before onEnable runs, so a plug-in can disable itself from there.
            plugin.setEnabled(true);
            plugin.onEnable();
        }
    }

    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            plugin.onDisable();
            scheduler.cancelTasks(plugin);
        }
    }
}
