/*
 * Wraps an AppCompatSpinner that fills its width. selection remembers the last requested position,
 * so a setSelection made before setAdapter is applied once the adapter arrives. The listener
 * bridge passes this wrapper instead of the inner AdapterView and drops nothing-selected events.
 */
package com.raldanex.ovoweb.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A drop-down list. A selection made before the adapter is set is kept once the adapter comes.
 */
public class Spinner extends FrameLayout {
    private final AppCompatSpinner spinner;
    /**
     * Defaults to 0 and is kept after it has been applied, so a later setAdapter applies it again.
     */
    private int selection;

    public interface OnItemSelectedListener {
        void onItemSelected(Spinner spinner, View view, int position, long id);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new AppCompatSpinner(context);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelection(int position) {
        selection = position;
        // With no adapter yet, the position is only stored.
        if (spinner.getAdapter() != null) spinner.setSelection(position);
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
        // Applied only when it is in range: a selection of 5 with 3 items is skipped, and the
        // spinner keeps its own default. The adapter must not be null, since getCount is called on
        // it.
        if (selection < adapter.getCount()) spinner.setSelection(selection);
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(Spinner.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
