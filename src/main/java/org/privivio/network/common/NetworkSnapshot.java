/*
 * Immutable view of the network as published by one proxy: per-server state, per-group fallbacks
 * and the set of active proxies, stamped with a source id, time and sync mode. The constructor
 * copies each collection into an insertion-ordered map or set wrapped read-only, so later changes
 * to the caller's collections do not show through. Player totals and capacity are recomputed from
 * the server entries on each call.
 */
package org.privivio.network.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class NetworkSnapshot {
    private final String sourceProxyId;
    private final long timestampMillis;
    private final SyncMode syncMode;
    private final Map<String, ServerSnapshot> servers;
    private final Map<String, FallbackSnapshot> fallbacks;
    private final Set<String> activeProxies;

    public NetworkSnapshot(
            String sourceProxyId,
            long timestampMillis,
            SyncMode syncMode,
            Map<String, ServerSnapshot> servers,
            Map<String, FallbackSnapshot> fallbacks,
            Set<String> activeProxies) {
        // Null inputs are replaced with defaults, so none of the getters return null.
        this.sourceProxyId = sourceProxyId == null ? "unknown" : sourceProxyId;
        this.timestampMillis = timestampMillis;
        this.syncMode = syncMode == null ? SyncMode.LOCAL : syncMode;
        this.servers = Collections.unmodifiableMap(new LinkedHashMap<>(servers == null ? Map.of() : servers));
        this.fallbacks = Collections.unmodifiableMap(new LinkedHashMap<>(fallbacks == null ? Map.of() : fallbacks));
        this.activeProxies = Collections.unmodifiableSet(new LinkedHashSet<>(activeProxies == null ? Set.of() : activeProxies));
    }

    public static NetworkSnapshot empty() {
        // Timestamp 0 makes this snapshot stale for every threshold.
        return new NetworkSnapshot("none", 0L, SyncMode.LOCAL, Map.of(), Map.of(), Set.of());
    }

    public String sourceProxyId() {
        return sourceProxyId;
    }

    public long timestampMillis() {
        return timestampMillis;
    }

    public SyncMode syncMode() {
        return syncMode;
    }

    public Map<String, ServerSnapshot> servers() {
        return servers;
    }

    public Map<String, FallbackSnapshot> fallbacks() {
        return fallbacks;
    }

    public Set<String> activeProxies() {
        return activeProxies;
    }

    public int totalPlayers() {
        return servers.values().stream().mapToInt(ServerSnapshot::players).sum();
    }

    public int maxPlayers() {
        int maxPlayers = servers.values().stream()
                .mapToInt(ServerSnapshot::maxPlayers)
                .filter(value -> value > -1)
                .sum();
        // Caps of -1 are left out of the sum: caps 100, -1 and 50 give 150, while a sum of 0 is
        // reported as -1.
        return maxPlayers == 0 ? -1 : maxPlayers;
    }

    public boolean stale(long staleAfterMillis) {
        if (timestampMillis <= 0L) {
            return true;
        }
        // Unlike BackendReport.fresh, a timestamp ahead of the clock gives a negative age and is
        // not stale.
        return System.currentTimeMillis() - timestampMillis > staleAfterMillis;
    }
}
