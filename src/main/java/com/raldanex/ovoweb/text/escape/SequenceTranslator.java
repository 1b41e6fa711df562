package com.raldanex.ovoweb.text.escape;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Rewrites text piece by piece: each subclass translates what starts at an index and says how many
 * code points it consumed; unconsumed code points are copied as they are.
 */
public abstract class SequenceTranslator {
  static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

  /**
   * @return the number of code points consumed at index, 0 when nothing was translated
   */
  public abstract int translate(CharSequence input, int index, Writer out) throws IOException;

  public final String translate(CharSequence input) {
    if (input == null) {
      return null;
    }
    try {
      StringWriter writer = new StringWriter(input.length() * 2);
      translate(input, writer);
      return writer.toString();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public final void translate(CharSequence input, Writer out) throws IOException {
    Preconditions.checkArgument(out != null, "The Writer must not be null");
    if (input == null) {
      return;
    }
    int pos = 0;
    int length = input.length();
    while (pos < length) {
      int consumed = translate(input, pos, out);
      if (consumed == 0) {
        int codePoint = Character.codePointAt(input, pos);
        out.write(Character.toChars(codePoint));
        pos += Character.charCount(codePoint);
        continue;
      }
      for (int i = 0; i < consumed; i++) {
        pos += Character.charCount(Character.codePointAt(input, pos));
      }
    }
  }

  public static String toHex(int codePoint) {
    return Integer.toHexString(codePoint).toUpperCase(Locale.ENGLISH);
  }
}
