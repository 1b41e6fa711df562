package com.raldanex.ovoweb.webEditor.responsive;

import androidx.fragment.app.Fragment;

/**
 * Fragment that shows a title, reloads, and toggles a loading indicator.
 */
public abstract class LoadableFragment extends Fragment {
    public abstract void setTitle(String title);

    public abstract void reload();

    public abstract void showLoading(boolean show);
}
