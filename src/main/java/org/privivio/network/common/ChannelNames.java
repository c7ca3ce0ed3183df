/*
 * Holds the one channel name constant; the private constructor blocks instantiation.
 */
package org.privivio.network.common;

public final class ChannelNames {
    public static final String CHANNEL = "nimbus:network";

    private ChannelNames() {
    }
}
