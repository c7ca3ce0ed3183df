/*
 * Serves PlaceholderAPI placeholders under the identifier "nimbus", resolving each request from
 * the plugin's current network snapshot and config. Fixed keys give network totals and cache
 * state. Prefixed keys take the rest of the key as a server name and look up per-server or
 * fallback data. Keys that match nothing return null, which PlaceholderAPI treats as unhandled.
 * The player argument is not used.
 */
package org.privivio.network.paper.placeholder;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.privivio.network.common.FallbackSnapshot;
import org.privivio.network.common.NetworkSnapshot;
import org.privivio.network.common.ServerSnapshot;
import org.privivio.network.common.ServerStatus;
import org.privivio.network.paper.NimbusNetworkPlugin;

public final class NimbusExpansion extends PlaceholderExpansion {
    private final NimbusNetworkPlugin plugin;

    public NimbusExpansion(NimbusNetworkPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "nimbus";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(@Nullable Player player, @NotNull String params) {
        // The snapshot is read once, so every value in one request comes from the same snapshot.
        NetworkSnapshot snapshot = plugin.snapshot();
        // The key is lowercased, so a server name only matches a lowercase map key; for example,
        // %nimbus_players_Lobby% looks up "lobby".
        String key = params.toLowerCase(Locale.ROOT);
        return switch (key) {
            case "total" -> String.valueOf(snapshot.totalPlayers());
            case "max", "network_max" -> {
                int maxPlayers = snapshot.maxPlayers();
                // A negative maximum means it is not known, so "?" is shown.
                yield maxPlayers < 0 ? "?" : String.valueOf(maxPlayers);
            }
            case "server_count" -> String.valueOf(snapshot.servers().size());
            case "proxy_count" -> String.valueOf(snapshot.activeProxies().size());
            case "cache_age" -> String.valueOf(plugin.cacheAgeSeconds());
            case "cache_stale" -> String.valueOf(plugin.cacheStale());
            default -> {
                if (key.startsWith("players_")) {
                    ServerSnapshot server = snapshot.servers().get(key.substring("players_".length()));
                    // An unknown server reports "0" players, not an error.
                    yield server == null ? "0" : String.valueOf(server.players());
                }
                if (key.startsWith("status_")) {
                    ServerSnapshot server = snapshot.servers().get(key.substring("status_".length()));
                    // A missing server is shown with the configured UNKNOWN text.
                    yield plugin.config().displayStatus(server == null ? ServerStatus.UNKNOWN : server.status());
                }
                if (key.startsWith("max_")) {
                    ServerSnapshot server = snapshot.servers().get(key.substring("max_".length()));
                    if (server == null || server.maxPlayers() < 0) {
                        yield "?";
                    }
                    yield String.valueOf(server.maxPlayers());
                }
                // This must come before the fallback_ check, because "fallback_status_lobby" also
                // starts with "fallback_" and would otherwise look up "status_lobby".
                if (key.startsWith("fallback_status_")) {
                    FallbackSnapshot fallback = snapshot.fallbacks().get(key.substring("fallback_status_".length()));
                    yield plugin.config().displayStatus(fallback == null ? ServerStatus.UNKNOWN : fallback.targetStatus());
                }
                if (key.startsWith("fallback_")) {
                    FallbackSnapshot fallback = snapshot.fallbacks().get(key.substring("fallback_".length()));
                    // "none" covers both a missing fallback entry and an entry with no target
                    // server.
                    yield fallback == null || fallback.targetServer() == null ? "none" : fallback.targetServer();
                }
                yield null;
            }
        };
    }
}
