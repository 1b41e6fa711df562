/*
 * Stand-in for net.xpece.android:support-preference's PreferenceScreenNavigationStrategy (not served): a
 * fragment created for a nested screen's key shows that screen.
 */
package net.xpece.android.support.preference;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class PreferenceScreenNavigationStrategy {

    public static class ReplaceFragment {

        public static void onCreatePreferences(PreferenceFragmentCompat fragment, String rootKey) {
            if (rootKey != null) {
                fragment.setPreferenceScreen((PreferenceScreen) fragment.findPreference(rootKey));
            }
        }
    }
}
