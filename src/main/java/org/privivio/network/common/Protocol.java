/*
 * Builds and parses three kinds of binary message. Each starts with a 12-byte header of magic,
 * version and type ints; a snapshot request carries nothing more, a snapshot carries a
 * length-prefixed payload from SnapshotSerializer, and a backend report carries a server name, two
 * whitelist flags and a player cap. Encoders wrap IOException in IllegalStateException, while read
 * does not throw: malformed, oversized or unrecognised input yields an UNKNOWN message.
 */
package org.privivio.network.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Protocol {
    private static final int MAGIC = 0x4E4D4253;
    private static final int VERSION = 2;
    /**
     * Three header ints; input shorter than this cannot hold the header and is rejected up front.
     */
    private static final int HEADER_BYTES = Integer.BYTES * 3;
    /**
     * Upper bound, 1 MiB, on a whole message and on a declared snapshot payload length.
     */
    private static final int MAX_MESSAGE_BYTES = 1_048_576;

    private static final int REQUEST_SNAPSHOT = 1;
    private static final int SNAPSHOT = 2;
    private static final int BACKEND_REPORT = 3;

    private Protocol() {
    }

    public static byte[] requestSnapshot() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeHeader(out, REQUEST_SNAPSHOT);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to encode snapshot request", exception);
        }
    }

    public static byte[] snapshot(NetworkSnapshot snapshot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeHeader(out, SNAPSHOT);
            byte[] payload = SnapshotSerializer.toBytes(snapshot);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to encode snapshot", exception);
        }
    }

    public static byte[] backendReport(BackendReport report) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeHeader(out, BACKEND_REPORT);
            // writeUTF uses a 2-byte length prefix, so a name over 65535 encoded bytes fails and
            // surfaces as IllegalStateException.
            out.writeUTF(report.serverName());
            out.writeBoolean(report.whitelistReported());
            out.writeBoolean(report.whitelistEnabled());
            out.writeInt(report.maxPlayers());
            out.flush();
            return bytes.toByteArray();
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to encode backend report", exception);
        }
    }

    public static ProtocolMessage read(byte[] data) {
        if (data == null || data.length < HEADER_BYTES || data.length > MAX_MESSAGE_BYTES) {
            return ProtocolMessage.unknown();
        }

        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int magic = in.readInt();
            int version = in.readInt();
            int type = in.readInt();
            // Frames with another magic or version are dropped before any payload is parsed.
            if (magic != MAGIC || version != VERSION) {
                return ProtocolMessage.unknown();
            }

            if (type == REQUEST_SNAPSHOT) {
                // A request must have no bytes after the header.
                return in.available() == 0 ? ProtocolMessage.requestSnapshot() : ProtocolMessage.unknown();
            }
            if (type == SNAPSHOT) {
                int length = in.readInt();
                // The declared length must equal the bytes left exactly, so truncated or padded
                // snapshot frames are dropped.
                if (length < 0 || length > MAX_MESSAGE_BYTES || length != in.available()) {
                    return ProtocolMessage.unknown();
                }
                byte[] payload = in.readNBytes(length);
                return ProtocolMessage.snapshot(SnapshotSerializer.fromBytes(payload));
            }
            if (type == BACKEND_REPORT) {
                String serverName = in.readUTF();
                boolean whitelistReported = in.readBoolean();
                boolean whitelist = in.readBoolean();
                int maxPlayers = in.readInt();
                // Any bytes after the cap reject the whole report.
                if (in.available() != 0) {
                    return ProtocolMessage.unknown();
                }
                return ProtocolMessage.backendReport(new BackendReport(
                        serverName,
                        whitelistReported,
                        whitelist,
                        maxPlayers,
                        0L));
            }
            return ProtocolMessage.unknown();
        } catch (IOException | RuntimeException exception) {
            return ProtocolMessage.unknown();
        }
    }

    private static void writeHeader(DataOutputStream out, int type) throws IOException {
        out.writeInt(MAGIC);
        out.writeInt(VERSION);
        out.writeInt(type);
    }
}
