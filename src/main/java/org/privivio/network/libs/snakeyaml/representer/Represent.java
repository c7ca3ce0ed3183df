/*
 * Interface that turns any data object into a Node.
 */
package org.privivio.network.libs.snakeyaml.representer;

import org.privivio.network.libs.snakeyaml.nodes.Node;

public interface Represent {
    Node representData(Object data);
}
