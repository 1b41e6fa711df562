/*
 * Shows a find-and-replace dialog over text passed in the arguments, searches that text on a
 * background thread and hands the match positions to a listener. onStart rebinds the buttons so
 * that Find calls performFind. performFind starts FindTask, which reads the inputs and collects
 * every match start with a regex Matcher or repeated indexOf. It also builds a pattern string for
 * replace all. When the task finishes, it passes a FindResult to the target fragment or the host
 * activity, shows the match count and dismisses the dialog.
 */
package com.raldanex.ovoweb.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.model.FindResult;
import com.raldanex.ovoweb.util.ToastUtils;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindTextDialogFragment extends DialogFragment
{
    private EditText findEditText,replaceEditText;
    private CheckBox regexCheck,replaceCheck,matchCaseCheck;

    public interface OnFindResultListener{
        void onFindResult(FindResult results);
    }

    /**
     * The text travels in the arguments, which the framework restores along with the fragment.
     */
    public static FindTextDialogFragment newInstance(String allText){
        FindTextDialogFragment fragment = new FindTextDialogFragment();
        Bundle args = new Bundle();
        args.putString("allText", allText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty search text skips the search and calls dismiss(). Otherwise the search runs on a background
     * thread.
     */
    void performFind() {
        if(findEditText.getText().toString().isEmpty())
            dismiss();
        else
            new FindTask().execute();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.find_text_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle("Find")
                .setView(view)
                .setPositiveButton("Find",new DialogInterface.OnClickListener() {
                    // The handler that does the work is set on the button in onStart.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        findEditText = view.findViewById(R.id.text_to_find);
        replaceEditText = view.findViewById(R.id.text_to_replace);
        regexCheck = view.findViewById(R.id.regex_check);
        replaceCheck = view.findViewById(R.id.replace_check);
        matchCaseCheck = view.findViewById(R.id.match_case_check);
        // The replace field is visible only while the replace box is checked.
        replaceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                replaceEditText.setVisibility(isChecked ? View.VISIBLE:View.GONE);
            } });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null) {
            Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positive.setText("Find");
            // Setting the listener on the button itself replaces AlertDialog's handler, which
            // would dismiss the dialog on every click. The dialog now stays open until performFind
            // or the task dismisses it.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    performFind();
                }
            });
            Button negative = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            negative.setText(getString(android.R.string.cancel));
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    private class FindTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Start offsets of the matches in allText, in ascending order.
         */
        LinkedList<Integer> positions;
        boolean found, findRegex;
        String searchPattern;

        @Override
        protected Void doInBackground(Void... params) {

            String allText = requireArguments().getString("allText");
            String toFind = findEditText.getText().toString();
            boolean matchCase = matchCaseCheck.isChecked();
            // This may be turned off below if the pattern fails to compile.
            findRegex = regexCheck.isChecked();

            positions = new LinkedList<Integer>();
            found = false;

            Matcher matcher = null;
            if(findRegex) {
                try {
                    // MULTILINE makes ^ and $ match at every line break. CASE_INSENSITIVE is added
                    // only when match case is off.
                    Pattern pattern = matchCase ? Pattern.compile(toFind,Pattern.MULTILINE): Pattern.compile(toFind,Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
                    matcher = pattern.matcher(allText);
                } catch(Exception ex) {
                    // an invalid pattern falls back to a plain text search
                    findRegex = false;
                }
            }
            // The pattern this search uses, for replace all: the text quoted when regex is off,
            // and case-insensitive as below (Unicode, like toLowerCase) when match case is off.
            searchPattern = (matchCase ? "(?m)" : findRegex ? "(?mi)" : "(?miu)") + (findRegex ? toFind : Pattern.quote(toFind));
            if(findRegex) {
                // A Matcher reports non-overlapping matches, so "aa" in "aaa" gives position 0
                // only.
                while(matcher.find())
                {
                    found = true;
                    positions.add(matcher.start());
                }
            }
            else {
                // Lowering both strings makes indexOf match regardless of case.
                if(!matchCase) {
                    toFind = toFind.toLowerCase();
                    allText = allText.toLowerCase();
                }
                int index = allText.indexOf(toFind);
                while (index >= 0){
                    found = true;
                    positions.add(index);
                    // Restarting at index+1 counts overlapping matches, so "aa" in "aaa" gives
                    // positions 0 and 1.
                    index = allText.indexOf(toFind, index+1);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The listener is taken from getTargetFragment() first and from getActivity() second. If neither gives one, the
            // method returns before the count message and before dismiss() below.
            if(found) {
                // The cast throws if the target fragment does not implement OnFindResultListener.
                OnFindResultListener listener = ((OnFindResultListener) getTargetFragment());
                if(listener == null)
                    listener = ((OnFindResultListener) getActivity());
                if(listener == null)
                    return;
                // The length passed is that of the typed search text, not of each match, so regex
                // matches of other lengths all get the same length. The pattern is the one the
                // search used; without regex the replacement is literal text.
                listener.onFindResult(new FindResult(positions, findEditText.length(), replaceCheck.isChecked(), searchPattern, replaceEditText.getText().toString(), findRegex));
            }
            // When nothing matches, positions is empty and the message reports 0.
            ToastUtils.show(getContext(),positions.size() + " occurrences was found");
            dismiss();
        }
    }
}
