/*
 * Tagged result of Protocol.read: the type says which payload, if any, is set, and the private
 * constructor leaves the factories below as the only way to build one.
 */
package org.privivio.network.common;

public final class ProtocolMessage {
    private final Type type;
    private final NetworkSnapshot snapshot;
    private final BackendReport backendReport;

    public enum Type {
        REQUEST_SNAPSHOT,
        SNAPSHOT,
        BACKEND_REPORT,
        UNKNOWN
    }

    private ProtocolMessage(Type type, NetworkSnapshot snapshot, BackendReport backendReport) {
        this.type = type;
        this.snapshot = snapshot;
        this.backendReport = backendReport;
    }

    public static ProtocolMessage requestSnapshot() {
        return new ProtocolMessage(Type.REQUEST_SNAPSHOT, null, null);
    }

    public static ProtocolMessage snapshot(NetworkSnapshot snapshot) {
        return new ProtocolMessage(Type.SNAPSHOT, snapshot, null);
    }

    public static ProtocolMessage backendReport(BackendReport report) {
        return new ProtocolMessage(Type.BACKEND_REPORT, null, report);
    }

    public static ProtocolMessage unknown() {
        // Returned for each rejected or unrecognised frame; it carries no payload.
        return new ProtocolMessage(Type.UNKNOWN, null, null);
    }

    public Type type() {
        return type;
    }

    public NetworkSnapshot snapshot() {
        // Set only by the SNAPSHOT factory and null for the other types, so check type() first.
        return snapshot;
    }

    public BackendReport backendReport() {
        // Likewise set only for BACKEND_REPORT messages.
        return backendReport;
    }
}
