/*
 * Immutable report of one backend server's whitelist state and player cap, plus a timestamp for
 * judging freshness. Protocol sends the name, both flags and the cap but not the timestamp, so
 * decoded reports carry zero.
 */
package org.privivio.network.common;

public final class BackendReport {
    private final String serverName;
    private final boolean whitelistReported;
    private final boolean whitelistEnabled;
    private final int maxPlayers;
    private final long timestampMillis;

    public BackendReport(
            String serverName,
            boolean whitelistReported,
            boolean whitelistEnabled,
            int maxPlayers,
            long timestampMillis) {
        this.serverName = serverName;
        this.whitelistReported = whitelistReported;
        this.whitelistEnabled = whitelistEnabled;
        this.maxPlayers = Math.max(-1, maxPlayers);
        this.timestampMillis = timestampMillis;
    }

    public String serverName() {
        return serverName;
    }

    public boolean whitelistEnabled() {
        return whitelistEnabled;
    }

    public boolean whitelistReported() {
        return whitelistReported;
    }

    public int maxPlayers() {
        return maxPlayers;
    }

    public long timestampMillis() {
        return timestampMillis;
    }

    public boolean fresh(long ttlMillis) {
        // A zero or negative timestamp, which every report decoded by Protocol.read has, or a
        // negative TTL is never fresh.
        if (timestampMillis <= 0L || ttlMillis < 0L) {
            return false;
        }
        long ageMillis = System.currentTimeMillis() - timestampMillis;
        // Age must lie in [0, ttl]: with a TTL of 5000, an age of 5000 is fresh, 5001 is not, and
        // a timestamp ahead of the clock is not.
        return ageMillis >= 0L && ageMillis <= ttlMillis;
    }
}
