package com.raldanex.ovoweb.util.text;

import com.raldanex.ovoweb.text.escape.SequenceTranslator;
import com.raldanex.ovoweb.text.escape.UnicodeEscaper;

import java.io.IOException;
import java.io.Writer;

/**
 * Escapes text for a quoted JavaScript string inside a script element: quotes, backslash, "/" (so
 * "&lt;/script&gt;" cannot end the element), control characters, and every character outside
 * printable ASCII as a \\u escape.
 */
public class JsEscaper extends SequenceTranslator {
    private static final JsEscaper INSTANCE = new JsEscaper();

    private final UnicodeEscaper unicodeEscaper = new UnicodeEscaper(32, 0x7f, false) {
        @Override
        protected String toUtf16Escape(int codePoint) {
            char[] surrogates = Character.toChars(codePoint);
            return "\\u" + toHex(surrogates[0]) + "\\u" + toHex(surrogates[1]);
        }
    };

    public static String escape(String text) {
        return INSTANCE.translate(text);
    }

    @Override
    public int translate(CharSequence input, int index, Writer out) throws IOException {
        String escaped;
        switch (input.charAt(index)) {
            case '\'': escaped = "\\'"; break;
            case '"': escaped = "\\\""; break;
            case '\\': escaped = "\\\\"; break;
            case '/': escaped = "\\/"; break;
            case '\b': escaped = "\\b"; break;
            case '\n': escaped = "\\n"; break;
            case '\t': escaped = "\\t"; break;
            case '\f': escaped = "\\f"; break;
            case '\r': escaped = "\\r"; break;
            default: return unicodeEscaper.translate(input, index, out);
        }
        out.write(escaped);
        return 1;
    }
}
