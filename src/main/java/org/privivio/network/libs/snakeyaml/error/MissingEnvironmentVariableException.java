package org.privivio.network.libs.snakeyaml.error;

/**
 * Indicates a missing environment variable, raised to be handled as a {@link YAMLException}
 */
public class MissingEnvironmentVariableException extends YAMLException {
  public MissingEnvironmentVariableException(String message) {
    // Passes the message through unchanged, so it is handled like any YAMLException.
    super(message);
  }
}
