/*
 * Enum of four node kinds: scalar, sequence, mapping and anchor.
 */
package org.privivio.network.libs.snakeyaml.nodes;

/**
 * Node Type.
 */
public enum NodeId {
    scalar, sequence, mapping, anchor
}
