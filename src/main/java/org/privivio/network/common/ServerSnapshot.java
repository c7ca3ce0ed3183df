/*
 * Immutable state of one backend server within a network snapshot, normalising inputs so readers
 * never see a null name, display name or status, a negative player count or a cap below -1.
 */
package org.privivio.network.common;

import java.util.Objects;

public final class ServerSnapshot {
    private final String name;
    private final String displayName;
    private final ServerStatus status;
    private final boolean reachable;
    private final boolean whitelisted;
    private final int players;
    private final int maxPlayers;
    private final long lastUpdatedMillis;

    public ServerSnapshot(
            String name,
            String displayName,
            ServerStatus status,
            boolean reachable,
            boolean whitelisted,
            int players,
            int maxPlayers,
            long lastUpdatedMillis) {
        // A null name throws NullPointerException; SnapshotSerializer also lower-cases this name
        // to form the server's map key.
        this.name = Objects.requireNonNull(name, "name");
        this.displayName = displayName == null || displayName.isBlank() ? name : displayName;
        this.status = status == null ? ServerStatus.UNKNOWN : status;
        this.reachable = reachable;
        this.whitelisted = whitelisted;
        // Negative counts are clamped to 0, so one bad entry cannot pull
        // NetworkSnapshot.totalPlayers down.
        this.players = Math.max(0, players);
        // -1 is the lowest cap kept; NetworkSnapshot.maxPlayers leaves such servers out of its
        // sum.
        this.maxPlayers = Math.max(-1, maxPlayers);
        this.lastUpdatedMillis = lastUpdatedMillis;
    }

    public String name() {
        return name;
    }

    public String displayName() {
        return displayName;
    }

    public ServerStatus status() {
        return status;
    }

    public boolean reachable() {
        return reachable;
    }

    public boolean whitelisted() {
        return whitelisted;
    }

    public int players() {
        return players;
    }

    public int maxPlayers() {
        return maxPlayers;
    }

    public long lastUpdatedMillis() {
        return lastUpdatedMillis;
    }
}
