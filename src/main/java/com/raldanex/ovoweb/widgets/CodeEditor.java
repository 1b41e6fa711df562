/*
 * Shows one page of a file in a multi-line auto-complete field. replaceText sets the text, then
 * highlight removes every foreground colour span and adds new ones from regexes chosen by the file
 * extension. onDraw paints line numbers in the left padding that refreshLayout reserves; the
 * numbers come from LineUtils, offset by the PageSystem's starting line. Text changes notify the
 * listener to clear the search unless they happen between beginTextUpdate and endTextUpdate.
 * Read-only mode swaps the key listener saved at construction for null.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.editor.PageSystem;
import com.raldanex.ovoweb.settings.AppSettings;
import com.raldanex.ovoweb.util.LineUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The code editor: one page of text with syntax colours, line numbers in the left margin, tag-name
 * completion after "&lt;", and a read-only mode. Text put in between beginTextUpdate and
 * endTextUpdate does not count as an edit.
 */
public class CodeEditor extends AppCompatMultiAutoCompleteTextView {
    private static final String[] TAG_NAMES = {"a", "body", "br", "button", "div", "footer", "form", "h1", "h2", "h3", "head", "header", "html", "img", "input", "label", "li", "link", "meta", "nav", "ol", "option", "p", "script", "section", "select", "span", "style", "table", "td", "textarea", "th", "title", "tr", "ul"};
    /**
     * Matches opening or closing tag names, such as "<div" and "</p", and the tag ends "/>" and
     * ">".
     */
    private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][\\w-]*|/?>");
    /**
     * The lookahead takes only the name before "=", so in class="a" just "class" is coloured.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("[\\w-]+(?=\\s*=)");
    /**
     * In CSS, "color: red" colours "color", because it is followed by a colon.
     */
    private static final Pattern PROPERTY = Pattern.compile("[\\w-]+(?=\\s*:)");
    private static final Pattern KEYWORD = Pattern.compile("\\b(var|let|const|function|return|if|else|for|while|new|this|true|false|null)\\b");
    private static final Pattern STRING = Pattern.compile("\"[^\"\\n]*\"|'[^'\\n]*'");
    /**
     * The lazy "[\\s\\S]*?" spans lines but stops at the first closing marker, so two comments in
     * a row stay separate.
     */
    private static final Pattern COMMENT = Pattern.compile("<!--[\\s\\S]*?-->|/\\*[\\s\\S]*?\\*/");
    private static final Pattern LINE_COMMENT = Pattern.compile("//[^\\n]*");

    private final LineUtils lineUtils = new LineUtils();
    private final Paint lineNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The field holds the default key listener, so setReadOnly(false) can restore it after null
     * has disabled typing.
     */
    private final KeyListener editableKeyListener;
    private CodeEditorListener listener;
    private CodeScrollView verticalScroll;
    private PageSystem pageSystem;
    private String fileExtension = "html";
    /**
     * While this is true, text changes do not schedule a clearing of the search.
     */
    private boolean updating;

    public interface CodeEditorListener {
        void updateMenuVisibility();

        void scheduleClearSearch();

        void saveFile();
    }

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        editableKeyListener = getKeyListener();
        setGravity(Gravity.TOP | Gravity.START);
        setBackground(null);
        setTextSize(AppSettings.getFontSize(context));
        setTypeface(AppSettings.isMonospace(context) ? Typeface.MONOSPACE : Typeface.DEFAULT);
        setTextColor(context.getColor(AppSettings.isThemeInverted(context) ? R.color.textColorInverted : R.color.textColor));
        setInputType(AppSettings.isSuggestionsEnabled(context)
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setReadOnly(AppSettings.isReadOnly(context));
        setTokenizer(new TagTokenizer());
        // The tokenizer must be set before the adapter; completion then triggers only on tag names
        // after "<".
        setCodeCompletion(AppSettings.isCodeCompletionEnabled(context));
        lineNumberPaint.setColor(context.getColor(R.color.syntax_comment));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!updating && listener != null) listener.scheduleClearSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first call reserves room for the line numbers before any text is laid out.
        refreshLayout();
    }

    public void setCodeEditorListener(CodeEditorListener listener) {
        this.listener = listener;
    }

    public void setVerticalScroll(CodeScrollView verticalScroll) {
        this.verticalScroll = verticalScroll;
    }

    public void setPageSystem(PageSystem pageSystem) {
        this.pageSystem = pageSystem;
    }

    public void setFileExtension(String extension) {
        // The name is stored in lower case, so "CSS" and "css" select the same rules; a null
        // extension throws.
        fileExtension = extension.toLowerCase();
    }

    /**
     * Starts a newly loaded text at its top.
     */
    public void reset() {
        setSelection(0);
        // The scroll container is optional; without it only the cursor moves.
        if (verticalScroll != null) verticalScroll.scrollToPosition(0, 0);
    }

    public void beginTextUpdate() {
        updating = true;
    }

    public void endTextUpdate() {
        updating = false;
    }

    /**
     * Puts the text in and colours it; null keeps the text and only colours it again.
     */
    public void replaceText(String text) {
        // setText fires the TextWatcher, so callers that wrap this in beginTextUpdate and
        // endTextUpdate keep the load from clearing the search.
        if (text != null) setText(text);
        highlight();
    }

    private void highlight() {
        Editable text = getText();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Old colour spans are removed first, including when highlighting is off, so turning
            // it off leaves the text plain.
            text.removeSpan(span);
        }
        if (!AppSettings.isSyntaxHighlightEnabled(getContext())) return;
        if (fileExtension.equals("css")) {
            colour(text, PROPERTY, R.color.syntax_attribute);
        } else if (fileExtension.equals("js")) {
            colour(text, KEYWORD, R.color.syntax_keyword);
        } else {
            colour(text, TAG, R.color.syntax_tag);
            colour(text, ATTRIBUTE, R.color.syntax_attribute);
        }
        // Strings and comments are coloured after the language rules, so their spans are added
        // later and lie over the tag, attribute, property or keyword spans inside them.
        colour(text, STRING, R.color.syntax_string);
        colour(text, COMMENT, R.color.syntax_comment);
        // The "//" rule is used only for js, so a "//" inside HTML or CSS text, such as in a URL,
        // keeps its colour.
        if (fileExtension.equals("js")) colour(text, LINE_COMMENT, R.color.syntax_comment);
    }

    private void colour(Editable text, Pattern pattern, int colorRes) {
        int color = getContext().getColor(colorRes);
        for (Matcher matcher = pattern.matcher(text); matcher.find(); ) {
            // Exclusive spans do not grow when text is typed at either edge; the next highlight
            // recomputes them.
            text.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Removes the colours of the search: the selected match is let go.
     */
    public void clearHighlight() {
        // Collapsing the selection to its end removes the highlight on the selected match and
        // leaves the cursor after it.
        setSelection(getSelectionEnd());
    }

    /**
     * Maps layout lines to line numbers of the whole file (wrapped lines share one number).
     */
    public LineUtils getLineUtils() {
        Layout layout = getLayout();
        if (layout != null) {
            // Numbers are recomputed on every call from the current layout. The page's starting
            // line is passed as an offset, so a later page continues the file's count. With no
            // layout yet, the previous result is returned.
            lineUtils.computeLineNumbers(pageSystem == null ? 0 : pageSystem.getStartingLine(), getLineCount(), layout, getText().toString());
        }
        return lineUtils;
    }

    public void setCodeCompletion(boolean enabled) {
        // A null adapter switches off the drop-down completely.
        setAdapter(enabled ? new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, TAG_NAMES) : null);
    }

    public void setReadOnly(boolean readOnly) {
        setKeyListener(readOnly ? null : editableKeyListener);
    }

    /**
     * Makes room on the left for the line numbers when they are on.
     */
    public void refreshLayout() {
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        lineNumberPaint.setTextSize(getTextSize() * 0.8f);
        // The reserved width is set from the largest number that can show plus one extra digit.
        // For example, 120 lines starting at 0 gives "120", which is 3 digits, plus 1, for 4 digit
        // widths.
        int digits = String.valueOf(Math.max(getLineCount(), 1) + (pageSystem == null ? 0 : pageSystem.getStartingLine())).length() + 1;
        // The width of "0" is cut to whole pixels before it is multiplied; with numbers off, only
        // the margin is left.
        int numbers = AppSettings.getLineNumbers(getContext()) ? (int) lineNumberPaint.measureText("0") * digits : 0;
        setPadding(margin + numbers, margin, margin, margin);
        invalidate();
    }

    public void handleScroll(int x, int y) {
        // A scroll only needs a redraw, so the line numbers are painted again at their new offset.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (layout == null || !AppSettings.getLineNumbers(getContext())) return;
        LineUtils lines = getLineUtils();
        boolean[] starts = lines.getParagraphStarts();
        int[] numbers = lines.getLineNumbers();
        for (int i = 0; i < starts.length; i++) {
            // Only the first layout line of each text line carries its number.
            if (starts[i]) {
                // Adding getScrollX keeps the numbers at the left edge when the text is scrolled
                // sideways. The y position is the line's baseline below the top padding, so each
                // number lines up with its text.
                canvas.drawText(String.valueOf(numbers[i]), getScrollX() + 2, getTotalPaddingTop() + layout.getLineBaseline(i), lineNumberPaint);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+S saves through the listener and consumes the key. Without a listener it goes to
        // the normal key handling.
        if (event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_S && listener != null) {
            listener.saveFile();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The completion word is the tag name right after "&lt;".
     */
    private static class TagTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = cursor;
            while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) start--;
            // The scan moves back over letters and digits. If "<" comes just before them, the
            // token starts there; otherwise the token is empty at the cursor, so no completion
            // shows. For example, "<di" gives "di", but " di" gives nothing.
            return start > 0 && text.charAt(start - 1) == '<' ? start : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int end = cursor;
            while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
            return end;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The chosen name goes in unchanged, with no space or ">" added, so the user closes
            // the tag.
            return text;
        }
    }
}
