/*
 * Interface that takes one Event per call and may throw IOException.
 */
package org.privivio.network.libs.snakeyaml.emitter;

import java.io.IOException;

import org.privivio.network.libs.snakeyaml.events.Event;

public interface Emitable {
    void emit(Event event) throws IOException;
}
