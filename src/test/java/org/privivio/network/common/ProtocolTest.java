/*
 * Checks the wire format from both ends: frames built by Protocol's writers are read back with
 * Protocol.read, and snapshot bodies go through SnapshotSerializer as bytes and as Base64.
 * Protocol.read answers a malformed frame with an UNKNOWN message instead of throwing, while
 * SnapshotSerializer reports bad input as IOException. The SNAPSHOT fixture feeds most cases.
 * network builds snapshots with chosen timestamps and player limits. payload hand-writes bodies
 * that the object form can't easily express.
 */
package org.privivio.network.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

final class ProtocolTest {
    /**
     * The map keys x and y differ from the names. The decoded snapshot is looked up by lower-cased
     * name (lobby, main), so reading rebuilds the keys from the names. The fallback's null target
     * covers a null string in the body.
     */
    private static final NetworkSnapshot SNAPSHOT = new NetworkSnapshot(
            "p1",
            1_000L,
            SyncMode.LOCAL,
            Map.of("x", new ServerSnapshot("Lobby", "The Lobby", ServerStatus.FULL, true, true, 5, 50, 900L)),
            Map.of("y", new FallbackSnapshot("Main", null, ServerStatus.ONLINE, 800L)),
            Set.of("p1"));

    @Test
    void readDecodesEachFrameType() {
        assertEquals(ProtocolMessage.Type.REQUEST_SNAPSHOT, Protocol.read(Protocol.requestSnapshot()).type());

        NetworkSnapshot snapshot = Protocol.read(Protocol.snapshot(SNAPSHOT)).snapshot();
        assertEquals("p1", snapshot.sourceProxyId());
        assertEquals(1_000L, snapshot.timestampMillis());
        ServerSnapshot lobby = snapshot.servers().get("lobby");
        assertEquals("The Lobby", lobby.displayName());
        assertEquals(ServerStatus.FULL, lobby.status());
        assertEquals(50, lobby.maxPlayers());
        assertNull(snapshot.fallbacks().get("main").targetServer());

        // The report is sent with max players -5 and timestamp 123. It reads back with -1, the
        // value the other tests treat as an unknown limit, and with a timestamp of 0.
        BackendReport report = Protocol.read(Protocol.backendReport(new BackendReport("lobby", true, false, -5, 123L))).backendReport();
        assertEquals("lobby", report.serverName());
        assertTrue(report.whitelistReported());
        assertFalse(report.whitelistEnabled());
        assertEquals(-1, report.maxPlayers());
        assertEquals(0L, report.timestampMillis());
    }

    @Test
    void readRejectsMalformedFrames() {
        byte[] request = Protocol.requestSnapshot();
        byte[] snapshot = Protocol.snapshot(SNAPSHOT);
        byte[] report = Protocol.backendReport(new BackendReport("lobby", true, true, 20, 1L));
        byte[] badMagic = request.clone();
        badMagic[0] ^= 1;
        byte[] badVersion = request.clone();
        badVersion[7] ^= 1;
        // Besides the two corrupt headers, this covers one extra byte after a request, a snapshot
        // and a report, and a snapshot one byte short. Each must give an UNKNOWN message rather
        // than an exception.
        for (byte[] frame : List.of(
                badMagic,
                badVersion,
                Arrays.copyOf(request, request.length + 1),
                Arrays.copyOf(snapshot, snapshot.length - 1),
                Arrays.copyOf(snapshot, snapshot.length + 1),
                Arrays.copyOf(report, report.length + 1))) {
            assertEquals(ProtocolMessage.Type.UNKNOWN, Protocol.read(frame).type());
        }
    }

    @Test
    void serializerEnforcesItsLimitsAndRejectsTrailingData() throws IOException {
        // A snapshot with 1,025 proxy ids and a null sync mode and maps must make toBytes throw
        // IOException.
        Set<String> proxies = IntStream.range(0, 1_025).mapToObj(String::valueOf).collect(Collectors.toSet());
        assertThrows(IOException.class, () -> SnapshotSerializer.toBytes(new NetworkSnapshot("p", 1L, null, null, null, proxies)));
        // The payload announces 4,097 servers but carries none, so the read fails either on the
        // count or on the missing bytes; both surface as IOException.
        assertThrows(IOException.class, () -> SnapshotSerializer.fromBytes(payload("LOCAL", 4_097)));
        byte[] valid = SnapshotSerializer.toBytes(SNAPSHOT);
        assertThrows(IOException.class, () -> SnapshotSerializer.fromBytes(Arrays.copyOf(valid, valid.length + 1)));
        // A sync mode this side does not know decodes as LOCAL instead of failing.
        assertEquals(SyncMode.LOCAL, SnapshotSerializer.fromBytes(payload("SOMETHING_NEW", 0)).syncMode());
    }

    @Test
    void base64RoundTripsAndRejectsBadInput() throws IOException {
        NetworkSnapshot decoded = SnapshotSerializer.fromBase64(SnapshotSerializer.toBase64(SNAPSHOT));
        assertEquals(5, decoded.servers().get("lobby").players());
        assertThrows(IOException.class, () -> SnapshotSerializer.fromBase64("not base64!"));
        assertThrows(IOException.class, () -> SnapshotSerializer.fromBase64(null));
    }

    @Test
    void maxPlayersSkipsUnknownLimitsAndStaleFollowsTheTimestamp() {
        long now = System.currentTimeMillis();
        // Limits 50, -1 and 20 sum to 70, because the -1 server counts as unknown and is skipped.
        // A network whose only limit is -1 or 0 reports -1.
        assertEquals(70, network(now, 50, -1, 20).maxPlayers());
        assertEquals(-1, network(now, -1).maxPlayers());
        assertEquals(-1, network(now, 0).maxPlayers());
        // The empty snapshot is stale even with a ttl of Long.MAX_VALUE. A 20s-old one is stale at
        // 10s. One stamped 60s ahead is not stale even at a ttl of 0.
        assertTrue(NetworkSnapshot.empty().stale(Long.MAX_VALUE));
        assertFalse(network(now, 0).stale(10_000L));
        assertTrue(network(now - 20_000L, 0).stale(10_000L));
        assertFalse(network(now + 60_000L, 0).stale(0L));
    }

    @Test
    void reportIsFreshOnlyWithinItsTtl() {
        // Unlike staleness, a report dated 60s ahead is not fresh. Neither is one with timestamp
        // 0, whatever the ttl, or any report checked with a negative ttl.
        long now = System.currentTimeMillis();
        assertTrue(new BackendReport("lobby", true, true, 20, now).fresh(10_000L));
        assertFalse(new BackendReport("lobby", true, true, 20, 0L).fresh(Long.MAX_VALUE));
        assertFalse(new BackendReport("lobby", true, true, 20, now).fresh(-1L));
        assertFalse(new BackendReport("lobby", true, true, 20, now - 20_000L).fresh(10_000L));
        assertFalse(new BackendReport("lobby", true, true, 20, now + 60_000L).fresh(10_000L));
    }

    private static NetworkSnapshot network(long timestamp, int... limits) {
        Map<String, ServerSnapshot> servers = new LinkedHashMap<>();
        for (int i = 0; i < limits.length; i++) {
            servers.put("s" + i, new ServerSnapshot("s" + i, null, ServerStatus.ONLINE, true, false, 1, limits[i], timestamp));
        }
        return new NetworkSnapshot("p", timestamp, SyncMode.LOCAL, servers, null, null);
    }

    /**
     * A payload with no proxies or fallbacks that announces the given number of servers.
     */
    private static byte[] payload(String syncMode, int serverCount) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Fields go out in the order fromBytes reads them: an int 1, the proxy id, the timestamp,
        // the sync mode by name, then three counts, the middle one being the server count.
        out.writeInt(1);
        out.writeUTF("p");
        out.writeLong(1L);
        out.writeUTF(syncMode);
        out.writeInt(0);
        out.writeInt(serverCount);
        out.writeInt(0);
        return bytes.toByteArray();
    }
}
