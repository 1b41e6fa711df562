/*
 * Drives the code editor tab: onCreateView reads the file into a PageSystem, binds the editor and
 * scroll views, then puts the current page's text in the editor. Each page change first saves the
 * editor text into the PageSystem, then loads the new page and scrolls to the top. Find results
 * held in matchState drive the selection, the scrolling and the activity's menu through
 * updateMenuVisibility. Setting changes adjust the editor in place, and saving joins all pages and
 * writes them on a background thread with the shared encoding.
 */
package com.raldanex.ovoweb.webEditor.responsive;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.model.FindResult;
import com.raldanex.ovoweb.editor.NavigationButtons;
import com.raldanex.ovoweb.editor.PageSystem;
import com.raldanex.ovoweb.settings.AppSettings;
import com.raldanex.ovoweb.settings.SettingChange;
import com.raldanex.ovoweb.util.LineUtils;
import com.raldanex.ovoweb.util.ThemeUtils;
import com.raldanex.ovoweb.util.ToastUtils;
import com.raldanex.ovoweb.util.ViewUtils;
import com.raldanex.ovoweb.webEditor.WebEditorActivity;
import com.raldanex.ovoweb.widgets.AccessoryView;
import com.raldanex.ovoweb.widgets.CodeEditor;
import com.raldanex.ovoweb.widgets.CodeScrollView;
import com.raldanex.ovoweb.widgets.FindTextDialogFragment;
import com.raldanex.ovoweb.widgets.PageSelectDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor tab. It loads index.html under the base location (another file of the project through
 * openFile), shows one PageSystem page at a time, and handles find/replace, page navigation and
 * setting changes.
 */
public class EditorFragment extends LoadableFragment implements PageSystem.PageListener, NavigationButtons.NavigationListener, AccessoryView.AccessoryListener, CodeEditor.CodeEditorListener, CodeScrollView.ScrollListener, FindTextDialogFragment.OnFindResultListener, PageSelectDialog.DialogListener {
    /**
     * Static, so all instances share it. loadFile and saveFile use it, and it changes only after a
     * successful re-decode in applySettings.
     */
    private static String encoding = "UTF-8";
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed clear
     * tasks and the save-error toast there.
     */
    private final Handler handler = new Handler();
    /**
     * Both runnables call replaceText(null) on the editor; having two instances lets
     * scheduleClearSearch and onScrollChanged each cancel the other's pending post before posting
     * their own.
     */
    private final Runnable clearSearchRunnable = new Runnable() {
        public void run() {
            editor.replaceText(null);
        }
    };
    private final Runnable clearSearchOnScrollRunnable = new Runnable() {
        public void run() {
            editor.replaceText(null);
        }
    };
    private CodeEditor editor;
    private CodeScrollView verticalScroll;
    private HorizontalScrollView horizontalScroll;
    /**
     * File last passed to loadFile; reload and saveFile both use it.
     */
    private File file;

    /**
     * Contains information about the match when finding a string in the text
     */
    private FindResult matchState;

    private ProgressWheel progressWheel;
    /**
     * Holds the text split into pages while the editor shows only the current one, so whole-text
     * work goes through getAllText with the live editor text.
     */
    private PageSystem pageSystem;
    private NavigationButtons pageNavigator;

    /**
     * The base location travels in the arguments bundle, so it is restored when the fragment is
     * re-created. onCreateView appends index.html to it directly, so it needs a trailing separator
     * to point inside a folder.
     */
    public static EditorFragment newInstance(String baseLocation) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_base_location", baseLocation);
        EditorFragment fragment = new EditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the whole file with the shared encoding and wraps the text in a new PageSystem. On a
     * read error it shows a toast and the PageSystem starts from an empty string. While bindViews
     * has not yet run, editor is null, so only the PageSystem is built and onCreateView does the
     * refresh. Later calls also set the extension from the file name and refresh the editor.
     */
    private void loadFile(File file) {
        this.file = file;
        this.showLoading(true);

        String content = "";
        try {
            content = org.apache.commons.io.IOUtils.toString(new FileInputStream(file), getEncoding());
        } catch (IOException e) {
            ToastUtils.show(getContext(), "File not found");
        }

        pageSystem = new PageSystem(getContext(), this, content);

        if (editor != null) {
            // FilenameUtils.getExtension gives the part after the last dot, so "index.html" yields
            // "html" and a name with no dot yields an empty string.
            editor.setFileExtension(org.apache.commons.io.FilenameUtils.getExtension(file.getName()));

            refreshEditor();

            showLoading(false);
        }
    }

    /**
     * Package-private static accessor; saveFile's background thread reads it through the class
     * name.
     */
    static String getEncoding() {
        return encoding;
    }

    /**
     * Clears the find state and tells the activity before the page text is put in, so the activity
     * sees a null match for the new content.
     */
    private void refreshEditor() {
        editor.reset();

        matchState = null;
        updateMenuVisibility();

        editor.beginTextUpdate();

        // Change the text to be the contents of the pageSystem variable
        editor.replaceText(pageSystem.getCurrentPageText());

        editor.endTextUpdate();
    }

    /**
     * getCurrentFocus returns null when no view has focus, which throws NullPointerException here;
     * onStop() catches it.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * In wrap mode the editor is moved out of the horizontal scroller and straight into the
     * vertical one, so the text never scrolls sideways. The PageSystem handed to the editor at the
     * end is the one loadFile built just before this call.
     */
    private void bindViews(View view) {
        this.editor = view.findViewById(R.id.editor);
        this.verticalScroll = view.findViewById(R.id.code_vertical_scroll);
        this.horizontalScroll = view.findViewById(R.id.code_horizontal_scroll);
        ((AccessoryView) view.findViewById(R.id.accessoryView)).setInterface(this);
        ViewUtils.setVisible(view.findViewById(R.id.parent_accessory_view), AppSettings.isAccessoryViewEnabled(this.getContext()));
        if (AppSettings.isWrapContent(this.getContext())) {
            this.horizontalScroll.removeView(this.editor);
            this.verticalScroll.removeView(this.horizontalScroll);
            this.verticalScroll.addView(this.editor);
        }

        this.verticalScroll.setScrollInterface(this);
        this.pageNavigator = new NavigationButtons(this.getContext(), this, view.findViewById(R.id.fabPrev), view.findViewById(R.id.fabNext));
        // Starts as html to match index.html; loadFile sets it from the real file name on later
        // loads.
        this.editor.setFileExtension("html");
        this.editor.setCodeEditorListener(this);
        this.editor.setVerticalScroll(this.verticalScroll);
        this.editor.setPageSystem(this.pageSystem);
    }

    @Override
    public void onStop() {
        // The exception is caught so super.onStop() always runs.
        try {
            hideKeyboard();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Order matters here: progressWheel is bound first because loadFile calls showLoading.
     * loadFile must run before bindViews so pageSystem exists when it is handed to the editor.
     * refreshEditor is then called here because loadFile skipped it while editor was still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.code_editor, container, false);
        this.progressWheel = view.findViewById(R.id.webview_progress_wheel);

        ThemeUtils.applyBackground(view);

        // Requires the arguments bundle that newInstance sets.
        String baseLocation = this.getArguments().getString("extra_base_location");
        loadFile(new File(baseLocation + "index.html"));

        bindViews(view);

        refreshEditor();
        showLoading(false);
        return view;
    }

    /**
     * Saves the edited page before switching, since replaceText overwrites the editor with the new
     * page and unsaved edits would otherwise be lost. The scroll to the top is posted with a 200
     * ms delay. The long-click hint is shown once: the flag is stored before the toast, so later
     * page changes skip it.
     */
    @Override
    public void onPreviousPage() {
        pageSystem.savePage(editor.getText().toString());
        pageSystem.previousPage();

        editor.beginTextUpdate();

        // Change the text to be the contents of the pageSystem variable
        editor.replaceText(pageSystem.getCurrentPageText());

        editor.endTextUpdate();

        verticalScroll.postDelayed(new Runnable() {
            public void run() {
                verticalScroll.scrollToPosition(0, 0);
            }
        }, 200L);

        if (!AppSettings.isPageHintShown(this.getContext())) {
            AppSettings.setPageHintShown(this.getContext(), true);
            ToastUtils.show(this.getContext(), "Long click for more options");
        }
    }

    /**
     * The navigation buttons are shown only when the vertical offset is above 10 pixels, so they
     * hide for y from 0 to 10. With syntax highlighting on, each scroll event cancels both pending
     * clear tasks and posts the scroll one 250 ms later, so a burst of scrolling ends in a single
     * clear 250 ms after the last event. Unlike scheduleClearSearch, this still runs with a
     * selection when a find match is active.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        this.pageNavigator.setVisible(Math.abs(y) > 10);
        if (AppSettings.isSyntaxHighlightEnabled(this.getContext()) && (!this.editor.hasSelection() || this.matchState != null) && this.handler != null && this.clearSearchOnScrollRunnable != null) {
            this.handler.removeCallbacks(this.clearSearchRunnable);
            this.handler.removeCallbacks(this.clearSearchOnScrollRunnable);
            this.handler.postDelayed(this.clearSearchOnScrollRunnable, 250L);
        }
    }

    /**
     * Wraps the single change in a list so it goes through the same dispatch as a batch; the
     * anonymous ArrayList subclass captures change, which must therefore be effectively final.
     */
    public void onSettingChanged(SettingChange change) {
        this.applySettings(new ArrayList<SettingChange>() {
            {
                this.add(change);
            }
        });
    }

    /**
     * Selects the first match and scrolls so that its line sits 100 pixels below the top of the
     * view. A line top of 340 gives scrollY 240, and any line top of 100 or less scrolls to 0. The
     * line index is computed now from the current layout, while the pixel offset is read later
     * inside the posted runnable.
     */
    @Override
    public void onFindResult(FindResult findResult) {

        this.matchState = findResult;
        updateMenuVisibility();
        final int lineIndex = LineUtils.linesFitting(findResult.matchPositions.getFirst(), this.editor.getLineCount(), this.editor.getLayout());

        verticalScroll.post(new Runnable() {
            public void run() {
                Layout layout = editor.getLayout();
                int line = layout.getLineTop(lineIndex);
                int y = 0;
                if (line > 100) {
                    y = line - 100;
                }
                verticalScroll.scrollTo(0, y);
            }
        });

        editor.setFocusable(true);
        editor.requestFocus();
        editor.setSelection(findResult.matchPositions.getFirst(), findResult.matchPositions.getFirst() + findResult.matchLength);
    }

    /**
     * SelectPage follows the same save, switch, replace and delayed scroll-to-top steps as the
     * page buttons, with value as the target page. GoToLine converts the line number value to a
     * line index through the editor's LineUtils and scrolls to that line's y, also after 200 ms.
     * Other dialog types do nothing.
     */
    @Override
    public void onDialogResult(PageSelectDialog.DialogType type, int value) {
        if (type == PageSelectDialog.DialogType.SelectPage) {
            this.pageSystem.savePage(this.editor.getText().toString());
            this.pageSystem.goToPage(value);

            editor.beginTextUpdate();

            // Change the text to be the contents of the pageSystem variable
            editor.replaceText(pageSystem.getCurrentPageText());

            editor.endTextUpdate();

            verticalScroll.postDelayed(new Runnable() {
                public void run() {
                    verticalScroll.scrollToPosition(0, 0);
                }
            }, 200L);

        } else if (type == PageSelectDialog.DialogType.GoToLine) {
            final int lineIndex = this.editor.getLineUtils().indexOfLineNumber(value);
            this.editor.getLineUtils();
            final int scrollY = LineUtils.getYAtLine(this.verticalScroll, this.editor.getLineCount(), lineIndex);
            this.verticalScroll.postDelayed(new Runnable() {
                public void run() {
                    verticalScroll.scrollToPosition(0, scrollY);
                }
            }, 200L);
        }

    }

    /**
     * The theme background is applied whenever THEME_CHANGE is present and the view exists; after
     * that, at most one other change is handled. WRAP_CONTENT is checked first, then the else-if
     * chain in its written order, so a list holding both SYNTAX and MONOSPACE applies only SYNTAX.
     * The closing refreshLayout runs only after LINE_NUMERS or ACCESSORY_VIEW; all other branches
     * skip it.
     */
    void applySettings(List<SettingChange> changes) {
        if (changes.contains(SettingChange.THEME_CHANGE) && this.getView() != null) {
            ThemeUtils.applyBackground(this.getView());
            ((AccessoryView) this.getView().findViewById(R.id.accessoryView)).refreshTheme();
        }

        if (changes.contains(SettingChange.WRAP_CONTENT)) {
            // Toggles between the two layouts that bindViews can build. Each remove comes before
            // the matching addView because Android refuses to add a view that still has a parent.
            if (AppSettings.isWrapContent(this.getContext())) {
                this.horizontalScroll.removeView(this.editor);
                this.verticalScroll.removeView(this.horizontalScroll);
                this.verticalScroll.addView(this.editor);
            } else {
                this.verticalScroll.removeView(this.editor);
                this.verticalScroll.addView(this.horizontalScroll);
                this.horizontalScroll.addView(this.editor);
            }
        } else {
            if (changes.contains(SettingChange.LINE_NUMERS)) {
                this.editor.beginTextUpdate();

                this.editor.replaceText(null);

                this.editor.endTextUpdate();
            } else if (changes.contains(SettingChange.CODE_COMPLETION)) {
                this.editor.setCodeCompletion(AppSettings.isCodeCompletionEnabled(this.getContext()));
                return;
            } else if (changes.contains(SettingChange.SYNTAX)) {
                this.editor.beginTextUpdate();
                // Replaces the text with itself, so the content stays the same while replaceText
                // processes it again.
                this.editor.replaceText(this.editor.getText().toString());
                this.editor.endTextUpdate();
                return;
            } else if (changes.contains(SettingChange.MONOSPACE)) {
                if (!AppSettings.isMonospace(this.getContext()))
                    this.editor.setTypeface(Typeface.DEFAULT);
                else
                    this.editor.setTypeface(Typeface.MONOSPACE);
                return;
            } else if (changes.contains(SettingChange.THEME_CHANGE)) {
                // Reached only when none of the earlier branches in the chain matched; the
                // background for this change was already applied at the top.
                if (AppSettings.isThemeInverted(this.getContext()))
                    this.editor.setTextColor(this.getResources().getColor(R.color.textColorInverted));
                else
                    this.editor.setTextColor(this.getResources().getColor(R.color.textColor));
                return;
            } else if (changes.contains(SettingChange.TEXT_SUGGESTIONS) || changes.contains(SettingChange.READ_ONLY)) {
                // Read-only takes precedence: the input type changes only when editing is allowed.
                // Without suggestions, both the visible-password variation and the NO_SUGGESTIONS
                // flag ask the keyboard not to offer word suggestions.
                if (AppSettings.isReadOnly(this.getContext())) {
                    this.editor.setReadOnly(true);
                } else {
                    this.editor.setReadOnly(false);
                    if (AppSettings.isSuggestionsEnabled(this.getContext())) {
                        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
                    } else {
                        editor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    }
                }

                // TextView.setInputType can switch the typeface when a password variation is set,
                // so the monospace setting is applied again afterwards.
                if (!AppSettings.isMonospace(this.getContext()))
                    this.editor.setTypeface(Typeface.DEFAULT);
                else
                    this.editor.setTypeface(Typeface.MONOSPACE);
                return;
            } else if (changes.contains(SettingChange.FONT_SIZE)) {
                this.editor.refreshLayout();
                this.editor.setTextSize(AppSettings.getFontSize(this.getContext()));
                return;
            } else if (changes.contains(SettingChange.ACCESSORY_VIEW) && this.getView() != null) {
                ViewUtils.setVisible(this.getView().findViewById(R.id.parent_accessory_view), AppSettings.isAccessoryViewEnabled(this.getContext()));
            } else {
                // The text is encoded with the current charset and decoded with the new one, so
                // its bytes are reinterpreted rather than converted. For example, a character that
                // takes two bytes in UTF-8 shows as two characters under ISO-8859-1. If the new
                // name is unsupported, the text is decoded as UTF-8 instead and the shared
                // encoding stays the same. If the current name is unsupported too, the text is
                // left as it is.
                if (changes.contains(SettingChange.ENCODING)) {
                    String currentEncoding = getEncoding();
                    String newEncoding = AppSettings.getEncoding(this.getContext());

                    try {
                        byte[] bytes = this.editor.getText().toString().getBytes(currentEncoding);
                        this.editor.beginTextUpdate();
                        this.editor.replaceText(new String(bytes, newEncoding));
                        this.editor.endTextUpdate();
                        encoding = newEncoding;
                    } catch (UnsupportedEncodingException unsupported) {
                        try {
                            byte[] fallbackBytes = this.editor.getText().toString().getBytes(currentEncoding);
                            this.editor.beginTextUpdate();
                            this.editor.replaceText(new String(fallbackBytes, "UTF-8"));
                            this.editor.endTextUpdate();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // Any other change, including ACCESSORY_VIEW while no view is attached, ends here
                // without a refresh.
                return;
            }

            // Refresh the editor after the setting change
            this.editor.refreshLayout();
        }
    }

    /**
     * Replace-all runs String.replaceAll with the find's own pattern over the text of all pages;
     * "$" or "\" in the replacement is special only when the find used a regex. The result goes
     * into the editor and the match state is cleared.
     */
    public void replaceCurrent(boolean replaceAll) {
        if (replaceAll) {
            // getAllText receives the live editor text, so edits to the current page are part of
            // the text being replaced. The editor gets the rebuilt PageSystem before refreshEditor
            // shows its current page.
            String allText = this.pageSystem.getAllText(this.editor.getText().toString());
            this.pageSystem = new PageSystem(getContext(), this, allText.replaceAll(this.matchState.searchPattern, this.matchState.isRegex ? this.matchState.replacement : java.util.regex.Matcher.quoteReplacement(this.matchState.replacement)));
            this.editor.setPageSystem(this.pageSystem);
            this.refreshEditor();
            this.matchState = null;
            this.updateMenuVisibility();
        } else {
            // Requires an active matchState. The current match covers start to start plus
            // matchLength, so a match at 12 of length 5 replaces characters 12 to 16. After
            // removeCurrent, the selection moves to the next match if one remains, else to the
            // previous one; with neither, it stays put.
            int start = this.matchState.matchPositions.get(this.matchState.currentIndex);
            int end = start + this.matchState.matchLength;
            this.editor.setText(this.editor.getText().replace(start, end, this.matchState.replacement));
            this.matchState.removeCurrent();
            this.updateMenuVisibility();
            if (this.matchState.hasNext()) {
                this.nextMatch();
            } else if (this.matchState.hasPrevious()) {
                this.previousMatch();
            }
        }
    }

    /**
     * Casts the host to WebEditorActivity, so this fragment must be hosted by that activity; a
     * null matchState tells it no find is active.
     */
    @Override
    public void updateMenuVisibility() {
        ((WebEditorActivity) this.getActivity()).onFindResultChanged(this.matchState);
    }

    /**
     * Same debounce as onScrollChanged, but it posts the non-scroll runnable and does nothing at
     * all while text is selected, even when a match is active.
     */
    @Override
    public void scheduleClearSearch() {
        if (AppSettings.isSyntaxHighlightEnabled(this.getContext()) && !this.editor.hasSelection() && this.handler != null && this.clearSearchRunnable != null) {
            this.handler.removeCallbacks(this.clearSearchRunnable);
            this.handler.removeCallbacks(this.clearSearchOnScrollRunnable);
            this.handler.postDelayed(this.clearSearchRunnable, 250L);
        }
    }

    /**
     * Joins all pages, including the live editor text, and writes them with the shared encoding on
     * a new thread. A write error is posted through handler, so the toast runs on the handler's
     * thread rather than the worker.
     */
    @Override
    public void saveFile() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    org.apache.commons.io.FileUtils.writeStringToFile(file, pageSystem.getAllText(editor.getText().toString()), EditorFragment.getEncoding());
                } catch (IOException e) {
                    handler.post(new Runnable() { public void run() { ToastUtils.show(getContext(), "Error!, Edited file could not be saved"); } });
                }
            }
        }).start();
    }

    /**
     * Rereads the last loaded file from disk and rebuilds the PageSystem, so page edits that were
     * not saved are replaced by the file's content.
     */
    @Override
    public void reload() {
        loadFile(this.file);
    }

    /**
     * The dialog gets only the current page's text, since the editor holds one page. Setting the
     * target fragment lets the dialog reach this fragment's result callbacks.
     */
    public void showFindDialog() {
        FindTextDialogFragment dialog = FindTextDialogFragment.newInstance(this.editor.getText().toString());
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getActivity().getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onOverScrolled(int x, int y, int oldX, int oldY) {
        this.editor.handleScroll(x, y);
    }

    /**
     * Inserts at the selection start and leaves any selected text in place.
     */
    @Override
    public void onInsertText(String text) {
        this.editor.getText().insert(this.editor.getSelectionStart(), text);
    }

    /**
     * Hides the page buttons, removes highlighting and clears the match state, then tells the
     * activity there is no active find.
     */
    @Override
    public void onFindDismissed(int page) {
        this.pageNavigator.setVisible(false);
        this.matchState = null;
        this.editor.clearHighlight();
        this.updateMenuVisibility();
    }

    /**
     * Replaces the PageSystem and the stored file, so the next saveFile writes to this path.
     */
    @Override
    public void openFile(String path) {
        loadFile(new File(path));
    }

    /**
     * Page availability for the navigation buttons, answered by the PageSystem.
     */
    @Override
    public boolean hasPrevious() {
        return this.pageSystem.hasPreviousPage();
    }

    @Override
    public boolean hasNext() {
        return this.pageSystem.hasNextPage();
    }

    /**
     * Advances only when a match follows the current one; at the last match nothing moves and the
     * menu is not updated. With 3 matches and index 1, the index becomes 2 and the selection
     * covers that match's position plus matchLength. The scroll offset follows the same rule as
     * onFindResult: line top minus 100, never below 0.
     */
    public void nextMatch() {
        if (this.matchState != null && this.matchState.currentIndex != this.matchState.getMatchCount() - 1) {
            if (this.matchState.currentIndex < this.matchState.getMatchCount() - 1) {
                ++this.matchState.currentIndex;
                final int lineIndex = LineUtils.linesFitting(this.matchState.matchPositions.get(this.matchState.currentIndex), this.editor.getLineCount(), this.editor.getLayout());

                verticalScroll.post(new Runnable() {
                    public void run() {
                        Layout layout = editor.getLayout();
                        int line = layout.getLineTop(lineIndex);
                        int y = 0;
                        if (line > 100) {
                            y = line - 100;
                        }
                        verticalScroll.scrollTo(0, y);
                    }
                });

                this.editor.setFocusable(true);
                this.editor.requestFocus();
                this.editor.setSelection(matchState.matchPositions.get(matchState.currentIndex), matchState.matchPositions.get(matchState.currentIndex) + matchState.matchLength);
            }

            this.updateMenuVisibility();
        }
    }

    /**
     * Mirror of nextMatch: at index 0 nothing changes; otherwise the index drops by one, followed
     * by the same scroll, focus and selection steps.
     */
    public void previousMatch() {
        if (this.matchState != null && this.matchState.currentIndex != 0) {
            if (this.matchState.currentIndex > 0) {
                --this.matchState.currentIndex;
                final int lineIndex = LineUtils.linesFitting(this.matchState.matchPositions.get(this.matchState.currentIndex), this.editor.getLineCount(), this.editor.getLayout());

                verticalScroll.post(new Runnable() {
                    public void run() {
                        Layout layout = editor.getLayout();
                        int line = layout.getLineTop(lineIndex);
                        int y = 0;
                        if (line > 100) {
                            y = line - 100;
                        }
                        verticalScroll.scrollTo(0, y);
                    }
                });

                this.editor.setFocusable(true);
                this.editor.requestFocus();

                this.editor.setSelection(matchState.matchPositions.get(matchState.currentIndex), matchState.matchPositions.get(matchState.currentIndex) + matchState.matchLength);
            }

            this.updateMenuVisibility();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden wheel takes no layout space.
     */
    @Override
    public void showLoading(boolean loading) {
        this.progressWheel.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Same save, switch, replace and delayed scroll steps as onPreviousPage in the other
     * direction, including the one-time hint.
     */
    @Override
    public void onNextPage() {
        pageSystem.savePage(editor.getText().toString());
        pageSystem.nextPage();

        editor.beginTextUpdate();

        // Change the text to be the contents of the pageSystem variable

        editor.replaceText(pageSystem.getCurrentPageText());

        editor.endTextUpdate();

        verticalScroll.postDelayed(new Runnable() {
            public void run() {
                verticalScroll.scrollToPosition(0, 0);
            }
        }, 200L);

        if (!AppSettings.isPageHintShown(this.getContext())) {
            AppSettings.setPageHintShown(this.getContext(), true);
            ToastUtils.show(this.getContext(), "Long click for more options");
        }
    }

    /**
     * The dialog gets 0, getMaxPage and the current page; as its target fragment, this fragment
     * receives the choice in onDialogResult with type SelectPage.
     */
    @Override
    public void showPageSelector() {
        int currentPage = pageSystem.getCurrentPage();
        int pageCount = pageSystem.getMaxPage();
        PageSelectDialog dialog = PageSelectDialog.newInstance(PageSelectDialog.DialogType.SelectPage, 0, pageCount, currentPage);
        dialog.setTargetFragment(this, 0);
        dialog.show(this.getActivity().getSupportFragmentManager(), "dialog");
    }
}
