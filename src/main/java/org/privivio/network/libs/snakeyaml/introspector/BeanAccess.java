/*
 * Enum of three access modes: DEFAULT, FIELD and PROPERTY.
 */
package org.privivio.network.libs.snakeyaml.introspector;

public enum BeanAccess {
    DEFAULT, FIELD, PROPERTY
}
