/*
 * Interface that returns an anchor name String for a given Node.
 */
package org.privivio.network.libs.snakeyaml.serializer;

import org.privivio.network.libs.snakeyaml.nodes.Node;

public interface AnchorGenerator {

    String nextAnchor(Node node);

}
