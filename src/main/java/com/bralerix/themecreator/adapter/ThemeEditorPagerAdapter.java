/*
 * Backs the theme editor's three-page pager (background, button, font) and turns each page's picks
 * into changes on the activity's preview. Every callback marks the CustomTheme unsaved before
 * handing off to ThemeCreatorActivity, and several also reset the preview frame. Pages are found
 * again through the same tag FragmentPagerAdapter gives them, built from pagerId and the
 * position-based item id, so getItemId and that tag format must stay in step.
 */
package com.bralerix.themecreator.adapter;

import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.font.FontInfo;
import com.bralerix.model.CustomTheme;
import com.bralerix.themecreator.ThemeCreatorActivity;
import com.bralerix.themecreator.model.ButtonInfo;
import com.bralerix.themecreator.model.ButtonItem;
import com.bralerix.themecreator.purchase.ThemeCreatorPurchase;
import com.bralerix.themecreator.unlock.BackgroundFragment;
import com.bralerix.themecreator.unlock.FontFragment;
import com.bralerix.themecreator.unlock.ThemeCreatorFragment;
import com.bralerix.widget.ColorPickerView;

public class ThemeEditorPagerAdapter extends FragmentPagerAdapter
        implements ButtonListAdapter.ButtonSelectListener,
        BackgroundFragment.OnImageSelectedListener, FontFragment.OnFontSelectedListener,
        ColorPickerView.OnColorChangedListener {

    private int pagerId;
    private ThemeCreatorActivity activity;
    private CustomTheme theme;
    /**
     * False until the first font callback; that first call changes the font without resetting the
     * preview frame.
     */
    private boolean fontPicked = false;

    /**
     * Maps five full ARGB colour values to opacity values; SparseIntArray.get(key) returns 0 for a
     * colour with no entry.
     */
    public static final SparseIntArray OPACITY_BY_COLOR = new SparseIntArray();

    static {
        OPACITY_BY_COLOR.append(0xFFFF1F5F, 100);
        OPACITY_BY_COLOR.append(0xFFFF7F00, 100);
        OPACITY_BY_COLOR.append(0xFF00B775, 78);
        OPACITY_BY_COLOR.append(0xFF0072FF, 100);
        OPACITY_BY_COLOR.append(0xFF6B47F9, 100);
    }

    public ThemeEditorPagerAdapter(ThemeCreatorActivity activity, FragmentManager fm, int pagerId,
                                   CustomTheme theme) {
        super(fm);
        this.activity = activity;
        this.pagerId = pagerId;
        this.theme = theme;
    }

    /**
     * Matches the tag FragmentPagerAdapter gives an added page, so lookups only work while pagerId
     * is the ViewPager's id.
     */
    private String fragmentTag(long id) {
        return "android:switcher:" + pagerId + ":" + id;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2 falls back to the background page.
        switch (position) {
            case 1:
                return ThemeCreatorFragment.newInstance(
                        theme.getKeyBorderStyle(),
                        theme.getButtonInfo(),
                        this);
            case 2:
                return FontFragment.newInstance(
                        theme.font,
                        this);
            case 0:
            default:
                return BackgroundFragment.newInstance(
                        theme.backgroundColor,
                        theme.getOriginalBackgroundUri(),
                        this);
        }
    }

    public Fragment findFragment(long id) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentTag(id));
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onColorChanged(int mask, int color) {
        theme.isSaved = false;
        switch (mask) {
            case 0:
                activity.setTextColor(color);
                return;
            case 1:
                activity.setGestureLineColor(color);
                return;
            case 2:
                activity.setPopupBackgroundColor(color);
                return;
            case 3:
                // Keeps the current style, button and opacity and swaps in only the new colour.
                activity.applyKeyBorderStyle(
                        theme.getKeyBorderStyle(),
                        theme.getButtonInfo(),
                        theme.keyBorderOpacity
                        , color);
                return;
            default:
        }
    }

    @Override
    public void onBackgroundImageSelected(View view, Uri uri) {
        theme.isSaved = false;
        activity.resetPreviewFrame();
        activity.loadOriginalImage(uri, null, true);
    }

    @Override
    public void onFontSelected(FontInfo fontInfo) {
        theme.isSaved = false;
        activity.setFont(fontInfo);
        if (fontPicked) {
            activity.resetPreviewFrame();
        } else {
            fontPicked = true;
        }
    }

    @Override
    public void onButtonChosen(ButtonItem buttonItem) {
        theme.isSaved = false;
        int styleType;
        ButtonInfo bi;

        if (buttonItem == null || buttonItem.getButtonInfo() == null) {
            bi = ButtonInfo.getDefault();
        } else {
            bi = buttonItem.getButtonInfo();
        }

        if (ButtonInfo.getFlat().id.equals(bi.id)) {
            styleType = 0;
        } else if (ButtonInfo.getNormal().id.equals(bi.id)) {
            styleType = 1;
        } else {
            styleType = 2;
        }

        // Compared against the theme's current button before it is replaced. Moving from a
        // new-style to an old-style button sets opacity 48, the reverse sets 255, and staying
        // within one kind keeps keyBorderOpacity.
        int opacity;
        if (bi.isOldStyle() && !theme.getButtonInfo().isOldStyle()) {
            opacity = 48;
        } else if (!bi.isOldStyle() && theme.getButtonInfo().isOldStyle()) {
            opacity = 255;
        } else {
            opacity = theme.keyBorderOpacity;
        }
        activity.applyKeyBorderStyle(styleType, bi, opacity, theme.dividerColor);
        activity.resetPreviewFrame();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return activity.getString(R.string.button);
            case 2:
                return activity.getString(R.string.title_font);
            case 0:
            default:
                return activity.getString(R.string.background);
        }
    }

    /**
     * Returns null until the pager has created that page.
     */
    public BackgroundFragment getBackgroundFragment() {
        return (BackgroundFragment) findFragment(0);
    }

    public ThemeCreatorFragment getButtonFragment() {
        return (ThemeCreatorFragment) findFragment(1);
    }

    public FontFragment getFontFragment() {
        return (FontFragment) findFragment(2);
    }

    /**
     * False whenever ThemeCreatorPurchase.canPurchaseDirectly() is false. Otherwise it is true if
     * the background or button page reports a customization, and a page not yet created counts as
     * unchanged. The font page is not consulted.
     */
    public boolean isCustomized() {
        if (ThemeCreatorPurchase.canPurchaseDirectly()) {
            BackgroundFragment backgroundFragment = getBackgroundFragment();
            ThemeCreatorFragment buttonFragment = getButtonFragment();
            boolean ret = false;
            if (backgroundFragment != null) {
                ret = backgroundFragment.isCustomized();
            }
            if (buttonFragment != null) {
                ret = ret || buttonFragment.isCustomized();
            }
            return ret;
        }
        return false;
    }
}
