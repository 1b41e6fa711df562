package com.raldanex.ovoweb.text.escape;

import java.io.IOException;
import java.io.Writer;

/**
 * A translator that looks at one code point at a time.
 */
public abstract class CodePointTranslator extends SequenceTranslator {
  @Override
  public final int translate(CharSequence input, int index, Writer out) throws IOException {
    return translate(Character.codePointAt(input, index), out) ? 1 : 0;
  }

  /**
   * @return true when the code point was written in translated form
   */
  public abstract boolean translate(int codePoint, Writer out) throws IOException;
}
