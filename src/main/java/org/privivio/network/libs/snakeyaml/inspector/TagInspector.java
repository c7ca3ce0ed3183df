package org.privivio.network.libs.snakeyaml.inspector;

import org.privivio.network.libs.snakeyaml.nodes.Tag;

/**
 * Implement this interface to restrict which global tags may be turned into JVM class instances.
 */
public interface TagInspector {

    /**
     * Restrict the creation of an instance of a class that may cause damage to your server.
     *
     * @param tag the global tag to check
     * @return true if the tag may be used
     */
    boolean isGlobalTagAllowed(Tag tag);
}
