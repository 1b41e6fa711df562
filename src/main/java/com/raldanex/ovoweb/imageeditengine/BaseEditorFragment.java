/*
 * Calls initViews from onViewCreated, once the fragment's view exists, so subclasses can find
 * their child views there and nowhere earlier.
 */
package com.raldanex.ovoweb.imageeditengine;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the editor's fragments: subclasses look up their views in initViews, which runs once the
 * view exists.
 */
public abstract class BaseEditorFragment extends Fragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected abstract void initViews(View rootView);

    /**
     * A disabled view is dimmed, so the two states can be told apart.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Alpha goes back to 1 on enabling, so the one call switches both ways.
        view.setAlpha(enabled ? 1f : 0.4f);
    }
}
