package com.raldanex.ovoweb.text.escape;

import java.io.IOException;
import java.io.Writer;

public class UnicodeUnescaper extends SequenceTranslator {
  @Override
  public int translate(CharSequence input, int index, Writer out) throws IOException {
    if (input.charAt(index) == '\\' && index + 1 < input.length() && input.charAt(index + 1) == 'u') {
      int i = 2;

      // Any number of 'u' characters may follow the backslash
      while (index + i < input.length() && input.charAt(index + i) == 'u') {
        i++;
      }

      if (index + i < input.length() && input.charAt(index + i) == '+') {
        i++;
      }

      if (index + i + 4 <= input.length()) {
        CharSequence unicode = input.subSequence(index + i, index + i + 4);

        try {
          // Four hex digits give at most 0xFFFF, so the char cast loses nothing for valid input.
          char value = (char) Integer.parseInt(unicode.toString(), 16);

          out.write(value);

        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("Unable to parse unicode value: " + unicode, e);
        }

        return i + 4;

      }

      throw new IllegalArgumentException("Less than 4 hex digits in unicode value: '" + input.subSequence(index, input.length()) + "' due to end of CharSequence");

    }

    return 0;

  }
}
