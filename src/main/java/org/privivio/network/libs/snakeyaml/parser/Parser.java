/*
 * Event source interface: check the next event's ID, peek at it, or take it.
 */
package org.privivio.network.libs.snakeyaml.parser;

import org.privivio.network.libs.snakeyaml.events.Event;

public interface Parser {

    boolean checkEvent(Event.ID choice);

    Event peekEvent();

    Event getEvent();
}
