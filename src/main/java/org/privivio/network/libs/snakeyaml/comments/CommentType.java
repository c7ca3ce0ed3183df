package org.privivio.network.libs.snakeyaml.comments;

/**
 * Type of comment.
 */
public enum CommentType {
    /**
     * Empty line.
     */
    BLANK_LINE,
    /**
     * Multiline comment.
     */
    BLOCK,
    /**
     * Single line comment.
     */
    IN_LINE
}
