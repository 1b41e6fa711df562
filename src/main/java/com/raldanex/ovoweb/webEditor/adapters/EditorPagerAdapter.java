/*
 * Maps each pager position to a tab fragment. Position 0 is the code editor and 1 the responsive
 * view, both built with the same base location, while 2 and any other position get a new
 * SettingsFragment with no arguments. The tab count comes from the caller, and
 * FragmentPagerAdapter asks only for positions below it.
 */
package com.raldanex.ovoweb.webEditor.adapters;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raldanex.ovoweb.webEditor.responsive.EditorFragment;
import com.raldanex.ovoweb.webEditor.responsive.ResponsiveFragment;
import com.raldanex.ovoweb.webEditor.responsive.SettingsFragment;

public class EditorPagerAdapter extends FragmentPagerAdapter {
    private final int tabCount;
    private final String baseLocation;

    public EditorPagerAdapter(AppCompatActivity activity, int tabs, String baseLocation) {
        // Uses the activity's support fragment manager, so the tab fragments are owned by the
        // activity rather than by a parent fragment.
        super(activity.getSupportFragmentManager());
        this.tabCount = tabs;
        this.baseLocation = baseLocation;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag;
        switch (position) {
            case 0:
                frag = EditorFragment.newInstance(this.baseLocation);
                break;
            case 1:
                frag = ResponsiveFragment.newInstance(this.baseLocation);
                break;
            case 2:
                frag = new SettingsFragment();
                break;
            default:
                frag = new SettingsFragment();
        }

        return frag;
    }

    @Override
    public int getCount() {
        return this.tabCount;
    }
}
