package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Paper's Player: a command sender whose connection carries plugin messages.
 */
public interface Player extends CommandSender {
    void sendPluginMessage(JavaPlugin source, String channel, byte[] message);
}
