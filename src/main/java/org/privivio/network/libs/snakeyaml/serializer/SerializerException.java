/*
 * Message-only subclass of YAMLException with a fixed serialVersionUID; the constructor passes the
 * message to the superclass.
 */
package org.privivio.network.libs.snakeyaml.serializer;

import org.privivio.network.libs.snakeyaml.error.YAMLException;

public class SerializerException extends YAMLException {

    private static final long serialVersionUID = 2632638197498912433L;

    public SerializerException(String message) {
        super(message);
    }

}
