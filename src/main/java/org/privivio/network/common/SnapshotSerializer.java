/*
 * Converts a NetworkSnapshot to and from a self-contained binary format, with a Base64 wrapper for
 * text. The layout is a format version, the source id, timestamp and sync mode name, then three
 * count-prefixed sections in order: active proxy ids, servers and fallbacks; fromBytes must read
 * fields in exactly the order toBytes writes them. Both directions apply the same collection and
 * size limits, and decoding rejects wrong versions, bad counts and trailing bytes with
 * IOException.
 */
package org.privivio.network.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SnapshotSerializer {
    private static final int FORMAT_VERSION = 1;
    private static final int MAX_SERIALIZED_BYTES = 1_048_576;
    private static final int MAX_PROXY_COUNT = 1_024;
    private static final int MAX_SERVER_COUNT = 4_096;
    private static final int MAX_FALLBACK_COUNT = 4_096;

    private SnapshotSerializer() {
    }

    public static byte[] toBytes(NetworkSnapshot snapshot) throws IOException {
        // Counts are checked before writing so the encoder produces nothing that readCount would
        // refuse on the other side.
        if (snapshot.activeProxies().size() > MAX_PROXY_COUNT
                || snapshot.servers().size() > MAX_SERVER_COUNT
                || snapshot.fallbacks().size() > MAX_FALLBACK_COUNT) {
            throw new IOException("Snapshot exceeds protocol collection limits.");
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        out.writeInt(FORMAT_VERSION);
        out.writeUTF(snapshot.sourceProxyId());
        out.writeLong(snapshot.timestampMillis());
        out.writeUTF(snapshot.syncMode().name());

        out.writeInt(snapshot.activeProxies().size());
        for (String proxyId : snapshot.activeProxies()) {
            out.writeUTF(proxyId);
        }

        out.writeInt(snapshot.servers().size());
        // Map keys are not written; fromBytes rebuilds them from each server's name.
        for (ServerSnapshot server : snapshot.servers().values()) {
            out.writeUTF(server.name());
            out.writeUTF(server.displayName());
            // Statuses are written by enum name and read back through parseStatus, so an
            // unrecognised name decodes as UNKNOWN rather than failing.
            out.writeUTF(server.status().name());
            out.writeBoolean(server.reachable());
            out.writeBoolean(server.whitelisted());
            out.writeInt(server.players());
            out.writeInt(server.maxPlayers());
            out.writeLong(server.lastUpdatedMillis());
        }

        out.writeInt(snapshot.fallbacks().size());
        for (FallbackSnapshot fallback : snapshot.fallbacks().values()) {
            out.writeUTF(fallback.group());
            // A null target is encoded as an empty string and decoded back to null, so a blank
            // target name also comes back as null.
            out.writeUTF(fallback.targetServer() == null ? "" : fallback.targetServer());
            out.writeUTF(fallback.targetStatus().name());
            out.writeLong(fallback.lastUpdatedMillis());
        }

        out.flush();
        byte[] serialized = bytes.toByteArray();
        // The size check can only run once every string is encoded; Protocol then adds 16 bytes of
        // header and length prefix on top.
        if (serialized.length > MAX_SERIALIZED_BYTES) {
            throw new IOException("Snapshot exceeds the maximum encoded size.");
        }
        return serialized;
    }

    public static NetworkSnapshot fromBytes(byte[] data) throws IOException {
        // Truncated data that passes this check fails with EOFException from the first read that
        // runs out of bytes.
        if (data == null || data.length == 0 || data.length > MAX_SERIALIZED_BYTES) {
            throw new IOException("Snapshot payload has an invalid size.");
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int version = in.readInt();
        if (version != FORMAT_VERSION) {
            throw new IOException("Unsupported snapshot format version: " + version);
        }

        String proxyId = in.readUTF();
        long timestamp = in.readLong();
        SyncMode mode = SyncMode.parse(in.readUTF());

        // readCount bounds each count before its loop, so a corrupt count cannot drive millions of
        // iterations.
        int proxyCount = readCount(in, MAX_PROXY_COUNT, "proxy");
        Set<String> activeProxies = new LinkedHashSet<>();
        for (int i = 0; i < proxyCount; i++) {
            // Duplicate proxy ids collapse in the set.
            activeProxies.add(in.readUTF());
        }

        int serverCount = readCount(in, MAX_SERVER_COUNT, "server");
        Map<String, ServerSnapshot> servers = new LinkedHashMap<>();
        for (int i = 0; i < serverCount; i++) {
            String name = in.readUTF();
            String displayName = in.readUTF();
            ServerStatus status = parseStatus(in.readUTF());
            boolean reachable = in.readBoolean();
            boolean whitelisted = in.readBoolean();
            int players = in.readInt();
            int maxPlayers = in.readInt();
            long lastUpdated = in.readLong();
            // Keys are lower-cased with Locale.ROOT so they do not depend on the default locale;
            // names differing only in case share a key and the later entry wins, so Lobby followed
            // by lobby keeps only lobby.
            servers.put(name.toLowerCase(Locale.ROOT), new ServerSnapshot(
                    name,
                    displayName,
                    status,
                    reachable,
                    whitelisted,
                    players,
                    maxPlayers,
                    lastUpdated));
        }

        int fallbackCount = readCount(in, MAX_FALLBACK_COUNT, "fallback");
        Map<String, FallbackSnapshot> fallbacks = new LinkedHashMap<>();
        for (int i = 0; i < fallbackCount; i++) {
            String group = in.readUTF();
            String target = in.readUTF();
            ServerStatus status = parseStatus(in.readUTF());
            long lastUpdated = in.readLong();
            // Fallback groups are keyed the same way, so case-only duplicates also collapse to the
            // last one read.
            fallbacks.put(group.toLowerCase(Locale.ROOT), new FallbackSnapshot(
                    group,
                    target.isBlank() ? null : target,
                    status,
                    lastUpdated));
        }

        // ByteArrayInputStream reports exactly the bytes left, so any data after the fallbacks
        // rejects the payload.
        if (in.available() != 0) {
            throw new IOException("Snapshot payload contains trailing data.");
        }

        // The constructor copies these collections, so the working maps and set built here are not
        // shared with the result.
        return new NetworkSnapshot(proxyId, timestamp, mode, servers, fallbacks, activeProxies);
    }

    public static String toBase64(NetworkSnapshot snapshot) throws IOException {
        return Base64.getEncoder().encodeToString(toBytes(snapshot));
    }

    public static NetworkSnapshot fromBase64(String value) throws IOException {
        // Null or over-long text is refused before decoding; fromBytes still checks the decoded
        // size.
        if (value == null || value.length() > 1_398_104) {
            throw new IOException("Base64 snapshot payload has an invalid size.");
        }
        try {
            return fromBytes(Base64.getDecoder().decode(value.getBytes(StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException exception) {
            throw new IOException("Snapshot payload is not valid Base64.", exception);
        }
    }

    private static int readCount(DataInputStream in, int maximum, String label) throws IOException {
        int count = in.readInt();
        // A negative count would otherwise run zero iterations and silently yield an empty
        // collection.
        if (count < 0 || count > maximum) {
            throw new IOException("Invalid " + label + " count: " + count);
        }
        return count;
    }

    private static ServerStatus parseStatus(String value) {
        try {
            // valueOf is case-sensitive, so lower-case names also map to UNKNOWN.
            return ServerStatus.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return ServerStatus.UNKNOWN;
        }
    }
}
