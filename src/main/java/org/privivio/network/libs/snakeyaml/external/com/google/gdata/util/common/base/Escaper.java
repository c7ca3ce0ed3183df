/*
 * Interface with two escape forms: one for a String, one for an Appendable.
 */
package org.privivio.network.libs.snakeyaml.external.com.google.gdata.util.common.base;

public interface Escaper {

    String escape(String string);

    Appendable escape(Appendable out);

}
