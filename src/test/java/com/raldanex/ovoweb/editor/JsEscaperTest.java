package com.raldanex.ovoweb.editor;

import static org.junit.Assert.assertEquals;

import com.raldanex.ovoweb.util.text.JsEscaper;

import org.junit.Test;

/** The page text goes into a quoted script string; nothing in it may end the string or the script. */
public class JsEscaperTest {
    @Test
    public void escapesQuotesSlashesControlsAndNonAscii() {
        assertEquals("it\\'s \\\"a\\\" \\\\ <\\/script>\\n\\t\\u00E9\\uD83D\\uDE00\\u0001", JsEscaper.escape("it's \"a\" \\ </script>\n\té\uD83D\uDE00\u0001"));
    }
}
