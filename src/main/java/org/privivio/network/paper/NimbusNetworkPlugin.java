/*
 * Paper plugin that keeps a cached NetworkSnapshot fed over a plugin messaging channel. onEnable
 * loads PaperConfig, registers the channel both ways, the placeholder expansion and the command,
 * then schedules two repeating tasks: one requests a snapshot, one sends a BackendReport. Both
 * outgoing messages are sent through the first online player, so nothing is sent while the server
 * is empty. Incoming SNAPSHOT messages replace the volatile snapshot field, which callers such as
 * the command read through snapshot(), cacheAgeSeconds() and cacheStale().
 */
package org.privivio.network.paper;

import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;
import org.privivio.network.common.BackendReport;
import org.privivio.network.common.ChannelNames;
import org.privivio.network.common.NetworkSnapshot;
import org.privivio.network.common.Protocol;
import org.privivio.network.common.ProtocolMessage;
import org.privivio.network.paper.command.NimbusNetworkCommand;
import org.privivio.network.paper.config.PaperConfig;
import org.privivio.network.paper.placeholder.NimbusExpansion;

public final class NimbusNetworkPlugin extends JavaPlugin implements PluginMessageListener {

    /**
     * Volatile so a snapshot swapped in by onPluginMessageReceived is seen by all readers; starts
     * as NetworkSnapshot.empty() so snapshot() has a value before any reply.
     */
    private volatile NetworkSnapshot snapshot = NetworkSnapshot.empty();
    private PaperConfig config;
    private NimbusExpansion expansion;

    @Override
    public void onEnable() {
        // Any failure, including a missing command entry, is logged and disables the plugin;
        // onDisable then skips the expansion if it was never created.
        try {
            Path dataPath = getDataFolder().toPath();
            config = PaperConfig.load(dataPath);

            Bukkit.getMessenger().registerOutgoingPluginChannel(this, ChannelNames.CHANNEL);
            Bukkit.getMessenger().registerIncomingPluginChannel(this, ChannelNames.CHANNEL, this);

            expansion = new NimbusExpansion(this);
            expansion.register();

            NimbusNetworkCommand command = new NimbusNetworkCommand(this);
            PluginCommand pluginCommand = getCommand("nimbusnetwork");
            if (pluginCommand == null) {
                throw new IllegalStateException("The nimbusnetwork command is missing from plugin.yml");
            }
            pluginCommand.setExecutor(command);
            pluginCommand.setTabCompleter(command);

            // Converts seconds to ticks at 20 per second with a floor of 1 second: a setting of 0
            // or 5 gives 20 or 100 ticks.
            long requestTicks = Math.max(1, config.requestIntervalSeconds) * 20L;
            // Requests start after 20 ticks and reports after 40, both repeating every
            // requestTicks.
            Bukkit.getScheduler().runTaskTimer(this, this::requestSnapshot, 20L, requestTicks);
            Bukkit.getScheduler().runTaskTimer(this, this::sendBackendReport, 40L, requestTicks);

            getLogger().info("NimbusNetwork v" + getPluginMeta().getVersion() + " enabled.");
        } catch (Exception exception) {
            getLogger().log(Level.SEVERE, "Failed to enable NimbusNetwork", exception);
            Bukkit.getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        if (expansion != null) {
            expansion.unregister();
        }
        Bukkit.getMessenger().unregisterOutgoingPluginChannel(this);
        Bukkit.getMessenger().unregisterIncomingPluginChannel(this);
    }

    public PaperConfig config() {
        return config;
    }

    public NetworkSnapshot snapshot() {
        return snapshot;
    }

    public void requestSnapshot() {
        // Plugin messages need a player connection to travel to the proxy
        Optional<? extends Player> player = Bukkit.getOnlinePlayers().stream().findFirst();
        // With nobody online the request is dropped, not queued; the next timer run tries again.
        if (player.isEmpty()) {
            return;
        }
        player.get().sendPluginMessage(this, ChannelNames.CHANNEL, Protocol.requestSnapshot());
    }

    public void sendBackendReport() {
        if (!config.backendReportingEnabled) {
            return;
        }

        Optional<? extends Player> player = Bukkit.getOnlinePlayers().stream().findFirst();
        if (player.isEmpty()) {
            return;
        }

        boolean whitelist = Bukkit.hasWhitelist();
        // -1 stands for not reported when reportMaxPlayers is off.
        int maxPlayers = config.reportMaxPlayers ? Bukkit.getMaxPlayers() : -1;
        BackendReport report = new BackendReport(
            config.backendServerName,
            config.reportWhitelist,
            whitelist,
            maxPlayers,
            System.currentTimeMillis()
        );
        player.get().sendPluginMessage(this, ChannelNames.CHANNEL, Protocol.backendReport(report));
    }

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, byte @NotNull [] message) {
        if (!ChannelNames.CHANNEL.equals(channel)) {
            return;
        }

        ProtocolMessage protocolMessage = Protocol.read(message);
        // Only SNAPSHOT messages carrying a snapshot replace the cache; other types, or a null
        // snapshot, keep the old one.
        if (protocolMessage.type() == ProtocolMessage.Type.SNAPSHOT && protocolMessage.snapshot() != null) {
            snapshot = protocolMessage.snapshot();
        }
    }

    public long cacheAgeSeconds() {
        // A timestamp of 0 or less means no snapshot has arrived and gives -1; otherwise whole
        // elapsed seconds, clamped at 0 if the clock is behind, e.g. 4500 ms ago gives 4.
        if (snapshot.timestampMillis() <= 0) {
            return -1;
        }
        return Math.max(0, (System.currentTimeMillis() - snapshot.timestampMillis()) / 1000);
    }

    public boolean cacheStale() {
        // NetworkSnapshot.stale decides, given the configured threshold in milliseconds.
        return snapshot.stale(config.staleAfterMillis());
    }
}
