package org.bukkit;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

/**
 * Stand-in for Paper's static server facade, with only the members the plug-in calls. It answers
 * from the stand-in server that started last.
 */
public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Replaces any earlier server; Bukkit's own setServer throws once a server is already set.
     */
    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static Messenger getMessenger() {
        return server.messenger();
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler();
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(server.onlinePlayers().values());
    }

    public static boolean hasWhitelist() {
        return server.whitelist();
    }

    public static int getMaxPlayers() {
        return server.maxPlayers();
    }
}
