package com.raldanex.ovoweb.webEditor.responsive;

import androidx.fragment.app.Fragment;

/**
 * Fragment that opens a file of the project, reloads, and toggles a loading indicator.
 */
public abstract class LoadableFragment extends Fragment {
    public abstract void openFile(String path);

    public abstract void reload();

    public abstract void showLoading(boolean show);
}
