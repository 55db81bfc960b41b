/*
 * Applies a custom tab view and selection colouring to the tabs of a TabLayout. setupTabs puts the
 * layout into every tab and then styles them. The styling pass wires each title click to select
 * its tab and colours the title and indicator by each tab's selected state at call time, so it
 * must run again after the selection changes to restyle.
 */
package com.bralerix.ui.fragment.tab;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.theme.ThemeInflater;

public class TabLayoutStyler {

    public static void setupTabs(TabLayout tabs) {
        int tabCount = tabs.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null) {
                // Replaces any existing custom view; the layout must contain android.R.id.text1
                // and R.id.indicator for the styling pass.
                tab.setCustomView(R.layout.design_layout_tab);
            }
        }

        setupTabsDefault(tabs);
    }

    public static void setupTabsWithListener(final TabLayout tabs, final View.OnClickListener clickListener) {
        int tabCount = tabs.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            final TabLayout.Tab tab = tabs.getTabAt(i);
            // Tabs without a custom view are skipped, so setupTabs or an equivalent must run
            // first.
            if (tab != null && tab.getCustomView() != null) {
                final View indicator = tab.getCustomView().findViewById(R.id.indicator);
                TextView titleView = tab.getCustomView().findViewById(android.R.id.text1);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls tab.select() before the optional listener, which may be null.
                        tab.select();
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                });

                if (tab.isSelected()) {
                    // Colours come from the current theme through ThemeInflater, not from fixed
                    // resources.
                    titleView.setTextColor(ThemeInflater.getInstance(tabs.getContext()).getColor(R.attr.primary_dark_color));
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    titleView.setTextColor(ThemeInflater.getInstance(tabs.getContext()).getColor(R.attr.color_title_unselected));
                    // INVISIBLE rather than GONE keeps the indicator's layout space whether or not
                    // the tab is selected.
                    indicator.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public static void setupTabsDefault(TabLayout tabs) {
        setupTabsWithListener(tabs, null);
    }
}
