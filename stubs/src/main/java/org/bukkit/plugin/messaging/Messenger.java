package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Paper's Messenger: it keeps the registered channels and hands an incoming message
 * to the listener of its channel.
 */
public final class Messenger {
    private final Map<String, JavaPlugin> outgoing = new HashMap<>();
    private final Map<String, Registration> incoming = new HashMap<>();

    private record Registration(JavaPlugin plugin, PluginMessageListener listener) {
    }

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        outgoing.put(channel, plugin);
    }

    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        incoming.put(channel, new Registration(plugin, listener));
    }

    public void unregisterOutgoingPluginChannel(JavaPlugin plugin) {
        outgoing.values().removeIf(owner -> owner == plugin);
    }

    public void unregisterIncomingPluginChannel(JavaPlugin plugin) {
        incoming.values().removeIf(registration -> registration.plugin() == plugin);
    }

    public boolean isOutgoingChannelRegistered(JavaPlugin plugin, String channel) {
        return outgoing.get(channel) == plugin;
    }

    /**
     * A message on a channel that no plug-in listens to is dropped.
     */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        Registration registration = incoming.get(channel);
        if (registration != null) {
            registration.listener().onPluginMessageReceived(channel, source, message);
        }
    }
}
