/*
 * Backs a two-tab pager: position 0 is ShortcutFragment titled "Theme", and position 1 is
 * LauncherFragment titled "Launcher".
 */
package com.bralerix.shortcut;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ShortcutPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Kept index-aligned with fragments. getCount returns the fragment count, so every position
     * stays inside both arrays.
     */
    private static final String[] TAB_TITLES = new String[]{"Theme", "Launcher"};

    private Fragment[] fragments;

    public ShortcutPagerAdapter(FragmentManager fm) {
        super(fm);
        // Both pages are built once here, and getItem returns these same instances on every call.
        fragments = new Fragment[]{
                ShortcutFragment.newInstance(),
                LauncherFragment.newInstance()
        };
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }
}
