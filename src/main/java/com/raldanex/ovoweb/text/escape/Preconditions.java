/*
 * Throws IllegalArgumentException, with the template filled in by String.format, when the
 * expression is false.
 */
package com.raldanex.ovoweb.text.escape;

public class Preconditions {
  public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
    if(!expression) {
      throw new IllegalArgumentException(String.format(errorMessageTemplate, errorMessageArgs));

    }

  }

}
