package org.privivio.network.libs.snakeyaml.events;

import org.privivio.network.libs.snakeyaml.error.Mark;

/**
 * An event that occurs at the end of a collection (a mapping and a sequence)
 */
public abstract class CollectionEndEvent extends Event {

    public CollectionEndEvent(Mark startMark, Mark endMark) {
        // Both marks go unchanged to Event; only subclasses can be instantiated.
        super(startMark, endMark);
    }
}
