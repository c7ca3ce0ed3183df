/*
 * Package-private interface whose single expect call may throw IOException.
 */
package org.privivio.network.libs.snakeyaml.emitter;

import java.io.IOException;

interface EmitterState {

    void expect() throws IOException;
}
