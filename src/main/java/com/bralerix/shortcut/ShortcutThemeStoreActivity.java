/*
 * Shows a theme store screen with tabs: a TabLayout bound to a ViewPager whose pages come from
 * ShortcutPagerAdapter, plus a back button and a fixed title. When a page is selected, that page's
 * fragment is marked visible to the user, and getPageName reports "Shortcut" to BaseActivity.
 */
package com.bralerix.shortcut;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.ui.BaseActivity;

public class ShortcutThemeStoreActivity extends BaseActivity {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private ShortcutPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_theme_store);

        findViewById(R.id.back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.tv_title);
        title.setText("Emoji Keyboard Pro");

        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        pagerAdapter = new ShortcutPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager adds its own listener through addOnPageChangeListener; the
        // setOnPageChangeListener call that follows fills ViewPager's separate single-listener
        // slot, so both listeners receive events.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Takes the fragment for the selected position from the adapter and marks it visible.
            Fragment fragment = pagerAdapter.getItem(position);
            fragment.setUserVisibleHint(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public String getPageName() {
        return "Shortcut";
    }
}
