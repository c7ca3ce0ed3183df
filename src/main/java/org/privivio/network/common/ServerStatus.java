/*
 * Server states; UNKNOWN stands in for null or unrecognised status names.
 */
package org.privivio.network.common;

public enum ServerStatus {
    ONLINE,
    OFFLINE,
    WHITELISTED,
    FULL,
    UNKNOWN
}
