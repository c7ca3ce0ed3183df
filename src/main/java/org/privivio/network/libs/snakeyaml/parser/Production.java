/*
 * Package-private interface whose single method yields one Event.
 */
package org.privivio.network.libs.snakeyaml.parser;

import org.privivio.network.libs.snakeyaml.events.Event;

interface Production {

    Event produce();
}
