package org.privivio.network.common;

/**
 * How the sending proxy keeps its view of the network. Sent by name, like ServerStatus.
 */
public enum SyncMode {
    LOCAL;

    /**
     * A name this side does not know, or null, decodes as LOCAL instead of failing the snapshot.
     */
    public static SyncMode parse(String value) {
        try {
            return valueOf(value);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return LOCAL;
        }
    }
}
