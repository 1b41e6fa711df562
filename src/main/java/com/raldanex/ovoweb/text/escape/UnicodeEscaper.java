package com.raldanex.ovoweb.text.escape;

import java.io.IOException;
import java.io.Writer;

public class UnicodeEscaper extends CodePointTranslator {
  private final int below;
  private final int above;
  private final boolean between;

  public UnicodeEscaper() {
    // The default range 0 to Integer.MAX_VALUE with between set to true escapes every code point.
    this(0, Integer.MAX_VALUE, true);

  }

  protected UnicodeEscaper(int below, int above, boolean between) {
    this.below = below;
    this.above = above;
    this.between = between;

  }

  @Override
  public boolean translate(int codePoint, Writer out) throws IOException {
    if (between) {
      if (codePoint < below || codePoint > above) {
        return false;
      }

    } else if (codePoint >= below && codePoint <= above) {
      return false;
    }

    if (codePoint > 65535) {
      out.write(toUtf16Escape(codePoint));

    } else {
      out.write("\\u");
      out.write(hexDigits[(codePoint >> 12) & 15]);
      out.write(hexDigits[(codePoint >> 8) & 15]);
      out.write(hexDigits[(codePoint >> 4) & 15]);
      out.write(hexDigits[(codePoint) & 15]);

    }

    return true;

  }

  protected String toUtf16Escape(int codePoint) {
    return "\\u" + toHex(codePoint);

  }
}
