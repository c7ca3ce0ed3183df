/*
 * Exception type that adds only its own class and a fixed serialVersionUID to YAMLException,
 * passing the message straight to the superclass.
 */
package org.privivio.network.libs.snakeyaml.emitter;

import org.privivio.network.libs.snakeyaml.error.YAMLException;

public class EmitterException extends YAMLException {

    private static final long serialVersionUID = -8280070025452995908L;

    /**
     * Constructor for EmitterException.
     *
     * @param msg -
     *            message
     */
    public EmitterException(String msg) {
        super(msg);
    }
}
