/*
 * Immutable record of a fallback group's chosen target server, that target's status and its update
 * time; a null status becomes UNKNOWN.
 */
package org.privivio.network.common;

public final class FallbackSnapshot {
    private final String group;
    private final String targetServer;
    private final ServerStatus targetStatus;
    private final long lastUpdatedMillis;

    public FallbackSnapshot(String group, String targetServer, ServerStatus targetStatus, long lastUpdatedMillis) {
        this.group = group;
        // May be null; SnapshotSerializer writes null as an empty string and reads a blank string
        // back as null.
        this.targetServer = targetServer;
        this.targetStatus = targetStatus == null ? ServerStatus.UNKNOWN : targetStatus;
        this.lastUpdatedMillis = lastUpdatedMillis;
    }

    public String group() {
        return group;
    }

    public String targetServer() {
        return targetServer;
    }

    public ServerStatus targetStatus() {
        return targetStatus;
    }

    public long lastUpdatedMillis() {
        return lastUpdatedMillis;
    }
}
