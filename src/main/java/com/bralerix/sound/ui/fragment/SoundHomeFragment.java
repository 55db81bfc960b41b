/*
 * A tab page that hosts one child fragment in its container and forwards toolbar edit toggles to
 * it. onViewCreated always requests code 3, which createFragment maps to the fragment supplied by
 * the Sound module; other codes map to local mushroom, GIF and font pages. The edit menu item
 * flips between edit and done, and the current child receives the matching edit mode. When
 * pendingTry is set, resuming opens the theme try screen after a short delay.
 */
package com.bralerix.sound.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Sound;
import com.bralerix.theme.ThemeInflater;
import com.bralerix.ui.BaseFragment;
import com.bralerix.ui.EmojiItemListener;
import com.bralerix.ui.ThemeTryActivity;
import com.bralerix.ui.fragment.CategoryFragment;
import com.bralerix.font.ui.fragment.LocalFontFragment;
import com.bralerix.ui.fragment.LocalGifFragment;
import com.bralerix.ui.fragment.LocalMushroomFragment;

public class SoundHomeFragment extends CategoryFragment implements EmojiItemListener {

    /**
     * The child last placed in the container; it is null when createFragment had no match, and
     * then the edit item has no target.
     */
    private BaseFragment currentFragment;
    private boolean pendingTry = false;
    /**
     * Clears the flag before starting the try screen, so a later resume does not launch it again.
     */
    private Runnable tryRunnable = new Runnable() {
        @Override
        public void run() {
            pendingTry = false;
            startActivity(ThemeTryActivity.createIntent(AppContext.getContext(), "theme"));
        }
    };

    public static SoundHomeFragment newInstance() {
        return new SoundHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_category_local_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showFragment(3);
    }

    private void showFragment(int type) {
        // Skips the transaction when the fragment is not attached, since the child fragment
        // manager needs a host.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        currentFragment = createFragment(type);
        if (currentFragment != null) {
            // The state-loss-tolerant commit lets this run even after the host has saved its
            // state; a null child leaves the container unchanged.
            transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getTag()).commitAllowingStateLoss();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_sound);
    }

    @Override
    protected int getTabType() {
        // Same code that createFragment maps to the sound page.
        return 3;
    }

    @Override
    protected Drawable getTabIcon() {
        return ThemeInflater.getInstance((Context) getActivity()).getAppCompatDrawable(R.attr.ic_local_sound);
    }

    @Override
    protected String getTabKey() {
        return "sound_local";
    }

    @Override
    public void onItemClick(View emojiItemView, int position) {

    }

    @Override
    public void onItemLongClick(View emojiItemView, int position) {

    }

    private BaseFragment createFragment(int tabType) {
        BaseFragment fragment = null;
        switch (tabType) {
            case 0:
                fragment = new LocalMushroomFragment();
                break;
            case 1:
                fragment = new LocalGifFragment();
                break;
            case 2:
                fragment = new LocalFontFragment();
                break;
            // The Sound module supplies the sound page; code 4 gives a page only when fonts are
            // supported, and any unlisted code returns null.
            case 3:
                fragment = Sound.getInstance().getBaseFragment();
                break;
            case 4:
                if (Font.isSupport()) {
                    fragment = Font.getInstance().getBaseFragment();
                }
                break;
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingTry) {
            // Waits half a second after resume before opening the try screen.
            postDelayed(tryRunnable, 500L);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item finishes the activity but still falls through to the superclass
            // result.
            getActivity().supportFinishAfterTransition();
        } else if (item.getItemId() == R.id.edit) {
            if (currentFragment != null) {
                String title;
                // The current title text decides the new mode: the edit label turns edit mode on
                // and relabels the item to done, while anything else turns it off. toString
                // compares only the text, so the coloured span applied below does not affect this
                // check.
                if (item.getTitle().toString().equals(getString(R.string.menu_edit))) {
                    title = getResources().getString(R.string.menu_done);
                    currentFragment.setEditMode(true);
                } else {
                    title = getResources().getString(R.string.menu_edit);
                    currentFragment.setEditMode(false);
                }
                SpannableString ss2 = new SpannableString(title);
                // The span paints the whole new title in the theme's accent colour.
                ss2.setSpan(new ForegroundColorSpan(ThemeInflater.getInstance((Context) getActivity()).getColor(R.attr.accent_color)), 0, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                item.setTitle(ss2);
            }
            // The edit item is reported as handled even when there is no child to toggle.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
