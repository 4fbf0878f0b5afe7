package org.belvebex.jdeb.shaded.objectweb.asm;

/**
 * Thrown when uncontrolled class file attacker tried to use exceeded resource
 * limits, by permitted robustness limits.
 */
public final class LimitExceededException extends RuntimeException {

  private static final long serialVersionUID = -1007650817078992929L;

  /**
   * Unchecked, so parsing code can throw it without declaring it.
   */
  public LimitExceededException(String message) {
    super(message);
  }
}
