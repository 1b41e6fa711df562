/*
 * Reads one octal escape at the given index: a backslash followed by one to three octal digits. It
 * writes the char that the digits stand for and returns how many input chars it used, or 0 when no
 * escape starts there.
 */
package com.raldanex.ovoweb.text.escape;

import java.io.IOException;
import java.io.Writer;

public class OctalUnescaper extends SequenceTranslator {
  /**
   * Accepts '0' through '7'.
   */
  private boolean isOctalDigit(char c) {
    return c >= '0' && c <= '7';
  }

  private boolean isOctalLeadDigit(char c) {
    return c >= '0' && c <= '3';
  }

  @Override
  public int translate(CharSequence input, int index, Writer out) throws IOException {
    // The count of chars after index; e.g. index 0 in the 3-char input \12 gives 2.
    int remaining = input.length() - index - 1;
    StringBuilder builder = new StringBuilder();

    if (input.charAt(index) == '\\' && remaining > 0 && isOctalDigit(input.charAt(index + 1))) {
      builder.append(input.charAt(index + 1));

      if (remaining > 1 && isOctalDigit(input.charAt(index + 2))) {
        builder.append(input.charAt(index + 2));

        // A third digit is only taken when the first one keeps the value within 0377
        if (remaining > 2 && isOctalLeadDigit(input.charAt(index + 1)) && isOctalDigit(input.charAt(index + 3))) {
          builder.append(input.charAt(index + 3));
        }

      }

      out.write(Integer.parseInt(builder.toString(), 8));

      // Example: \101 takes three digits, writes 65 and returns 4. \477 stops at \47 because 4 is
      // not a lead digit, so it writes 39 and returns 3.
      return 1 + builder.length();

    }

    return 0;

  }
}
