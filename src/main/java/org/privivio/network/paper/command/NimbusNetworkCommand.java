/*
 * Handles the nimbusnetwork command and its tab completion by reading the plugin's cached
 * snapshot. Senders without nimbusnetwork.admin get a refusal; refresh asks the plugin for a new
 * snapshot; debug followed by a name, or a bare name, prints one server's details; anything else
 * prints a network summary. Server lookups lower-case the typed name before reading the snapshot's
 * server map, and tab completion offers that map's keys.
 */
package org.privivio.network.paper.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;
import org.privivio.network.common.NetworkSnapshot;
import org.privivio.network.common.ServerSnapshot;
import org.privivio.network.paper.NimbusNetworkPlugin;

public final class NimbusNetworkCommand implements CommandExecutor, TabCompleter {

    private final NimbusNetworkPlugin plugin;

    public NimbusNetworkCommand(NimbusNetworkPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String @NotNull [] args) {
        if (!sender.hasPermission("nimbusnetwork.admin")) {
            send(sender, "You do not have permission to use this command.", NamedTextColor.RED);
            return true;
        }

        // The request only sends a message; the new snapshot arrives later through the plugin's
        // message listener, so this does not wait for it.
        if (args.length > 0 && args[0].equalsIgnoreCase("refresh")) {
            plugin.requestSnapshot();
            send(sender, "NimbusNetwork snapshot request sent if a player is online.", NamedTextColor.GREEN);
            return true;
        }

        // Read once so every line below reports the same snapshot even if a reply swaps the field
        // meanwhile.
        NetworkSnapshot snapshot = plugin.snapshot();
        if (args.length > 0 && args[0].equalsIgnoreCase("debug") && args.length > 1) {
            sendServerStatus(sender, snapshot, args[1]);
            return true;
        }

        // A lone debug falls through to the summary; e.g. args [debug] print the summary, while
        // [lobby] or [debug, lobby] print lobby's status.
        if (args.length > 0 && !args[0].equalsIgnoreCase("debug")) {
            sendServerStatus(sender, snapshot, args[0]);
            return true;
        }

        send(sender, "NimbusNetwork v" + plugin.getPluginMeta().getVersion(), NamedTextColor.AQUA);
        send(sender, "Backend name: " + plugin.config().backendServerName, NamedTextColor.AQUA);
        send(sender, "Servers: " + snapshot.servers().size(), NamedTextColor.AQUA);
        send(sender, "Total players: " + snapshot.totalPlayers(), NamedTextColor.AQUA);
        // A negative max player count is shown as ?.
        send(sender, "Max players: " + (snapshot.maxPlayers() < 0 ? "?" : snapshot.maxPlayers()), NamedTextColor.AQUA);
        send(sender, "Active proxies: " + snapshot.activeProxies().size(), NamedTextColor.AQUA);
        send(sender, "Cache age: " + plugin.cacheAgeSeconds() + "s", NamedTextColor.AQUA);
        send(sender, "Cache stale: " + plugin.cacheStale(), NamedTextColor.AQUA);
        return true;
    }

    private void sendServerStatus(CommandSender sender, NetworkSnapshot snapshot, String serverName) {
        // Lookup uses the root-locale lower-case form, so Lobby and LOBBY both find key lobby; no
        // match prints Unknown server with the name as typed.
        ServerSnapshot server = snapshot.servers().get(serverName.toLowerCase(Locale.ROOT));
        if (server == null) {
            send(sender, "Unknown server: " + serverName, NamedTextColor.RED);
            return;
        }

        send(sender, "NimbusNetwork server: " + server.displayName(), NamedTextColor.AQUA);
        send(sender, "Status: " + plugin.config().displayStatus(server.status()), NamedTextColor.AQUA);
        send(sender, "Players: " + server.players() + "/" + (server.maxPlayers() < 0 ? "?" : server.maxPlayers()), NamedTextColor.AQUA);
        send(sender, "Reachable: " + server.reachable(), NamedTextColor.AQUA);
        send(sender, "Whitelisted: " + server.whitelisted(), NamedTextColor.AQUA);
        // Whole seconds since the server's last update, clamped at 0; e.g. 12,900 ms ago shows 12s
        // ago.
        send(sender, "Last updated: " + Math.max(0, (System.currentTimeMillis() - server.lastUpdatedMillis()) / 1000) + "s ago", NamedTextColor.AQUA);
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String @NotNull [] args) {
        // The first argument offers both subcommands plus every server key; the list is not
        // filtered by what has been typed.
        if (args.length == 1) {
            List<String> completions = new ArrayList<>();
            completions.add("debug");
            completions.add("refresh");
            completions.addAll(plugin.snapshot().servers().keySet());
            return completions;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            // After debug, only server keys are offered, copied into an immutable list.
            return List.copyOf(plugin.snapshot().servers().keySet());
        }
        return List.of();
    }

    private void send(CommandSender sender, String text, NamedTextColor color) {
        sender.sendMessage(Component.text(text, color));
    }
}
