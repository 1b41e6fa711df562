/*
 * Supplies a three-page pager of home list, shopping feed and settings fragments, each with its
 * own tab icon. A new fragment is created only when getItem is called, and getIcon serves the
 * matching drawable from icons.
 */
package com.raldanex.ovoweb.templateShopping.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.raldanex.ovoweb.R;
import com.raldanex.ovoweb.templateShopping.fragments.ShoppingFeedFragment;
import com.raldanex.ovoweb.templateShopping.fragments.SettingsFragment;
import com.raldanex.ovoweb.templateShopping.fragments.ShoppingListFragment;
import com.raldanex.ovoweb.widgets.SlidingTabLayout;

public class ShoppingPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.IconTabProvider {

    /**
     * Must equal both the number of cases in getItem(int) and the length of icons.
     */
    private int count = 3;

    private int[] icons = {
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_grocery_store_black,
            R.drawable.ic_settings
    };

    public ShoppingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0, 1 and 2 fall through and return null.
        switch (position) {
            case 0:
                fragment = ShoppingListFragment.newInstance();
                break;
            case 1:
                fragment = ShoppingFeedFragment.newInstance();
                break;
            case 2:
                fragment = SettingsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }


    public int getIcon(int position) {
        // The position indexes icons directly, so a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return icons[position];


    }
}
