/*
 * Interface that builds an object from a Node, then runs a second step with both.
 */
package org.privivio.network.libs.snakeyaml.constructor;

import org.privivio.network.libs.snakeyaml.nodes.Node;

public interface Construct {

    Object construct(Node node);

    void construct2ndStep(Node node, Object object);

}
