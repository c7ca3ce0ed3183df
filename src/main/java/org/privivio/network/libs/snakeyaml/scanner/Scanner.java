/*
 * Token source interface: check, peek and take tokens, and reset a document index.
 */
package org.privivio.network.libs.snakeyaml.scanner;

import org.privivio.network.libs.snakeyaml.tokens.Token;

public interface Scanner {
    boolean checkToken(Token.ID... choices);

    /**
     * Wraps the single ID in a one-element array for the varargs check.
     */
    default boolean checkToken(Token.ID choice) {
      return checkToken(new Token.ID[]{choice});
    }

    Token peekToken();

    Token getToken();

    void resetDocumentIndex();

}
