package org.privivio.network.libs.snakeyaml.inspector;

import org.privivio.network.libs.snakeyaml.nodes.Tag;

/**
 * Prevent instantiating a class from global tags of payloads: every global tag is rejected.
 */
public final class UnTrustedTagInspector implements TagInspector {

    @Override
    public boolean isGlobalTagAllowed(Tag tag) {
        // The tag is never read, so the answer is always false, even for null.
        return false;
    }
}
