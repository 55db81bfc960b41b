/*
 * Resolves named resources (colors, color state lists, drawables, strings, integers and raw files)
 * in a Context's package by building "package:type/name" identifiers with the variant suffix
 * appended. The constructor loads an indexed drawable table and reads toolbar ad settings straight
 * away; every other lookup runs on demand. Misses and exceptions become null, 0 or the caller's
 * default. The key-feedback state list is built once and then reused. loadFont records the
 * flat-layout flag and hands an asset font to Theme.
 */
package com.bralerix.keyboardtheme.installedapk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.modularization.Font;
import com.bralerix.modularization.Theme;

public class ThemeResources {
    private Context context;
    /**
     * Set to 1 only by loadFont, when the package's isFlatLayout integer is 1; otherwise it stays
     * 0.
     */
    public int flatLayout;
    /**
     * Built on the first getKeyFeedbackDrawable call and reused after that.
     */
    private StateListDrawable keyFeedbackDrawable;
    /**
     * This field and the next two are filled by loadAdConfig in the constructor. hasAd becomes
     * true only when the required strings exist.
     */
    public boolean hasAd;
    public String adUrl;
    public String webpageTitle;
    // Appended to every resource name looked up in the theme package
    private String suffix;
    /**
     * Parallel to drawableNames: entry i holds the package drawable named drawableNames[i], or
     * null.
     */
    protected Drawable[] drawables;

    /**
     * Index 0 holds a placeholder name, and indices 4 and 10 both name sym_keyboard_space.
     * InstalledApkTheme.getDrawableById indexes into this order.
     */
    private static final String[] drawableNames = new String[]{
            "undefined",
            "sym_keyboard_shift",
            "sym_keyboard_delete",
            "sym_keyboard_settings",
            "sym_keyboard_space",
            "sym_keyboard_return",
            "sym_keyboard_search_keyboard",
            "sym_keyboard_tab",
            "sym_keyboard_mic",
            "sym_keyboard_label_mic",
            "sym_keyboard_space",
            "sym_keyboard_shift_locked",
            "sym_keyboard_voice_off",
            "sym_keyboard_feedback_tab",
            "sym_keyboard_language_switch",
            "sym_keyboard_zwnj",
            "sym_keyboard_zwj",
            "sym_keyboard_smiley",
            "sym_keyboard_arrow_key_up",
            "sym_keyboard_arrow_key_down",
            "sym_keyboard_arrow_key_left",
            "sym_keyboard_arrow_key_right",
            "sym_keyboard_voice_key",
            "sym_keyboard_shift_key_shifted_locked",
            "sym_keyboard_number_grid",
    };

    ThemeResources(Context ctx, String variant) {
        hasAd = false;
        flatLayout = 0;
        drawables = new Drawable[drawableNames.length];
        this.context = ctx;
        // A null variant becomes an empty suffix, so names are used unchanged.
        this.suffix = variant == null ? "" : variant;
        loadDrawables();
        loadAdConfig(ctx);
    }

    private void loadAdConfig(Context context) {
        // Flag 1 needs a non-empty URL, and flag 2 needs both a URL and a page title. Any other
        // flag, or none, leaves hasAd false.
        String flag = getStringResource(context,"keyboard_toolbar_ad_flag");
        if ("1".equalsIgnoreCase(flag)) {
            String url = getStringResource(context,"keyboard_toolbar_ad_url");
            if (!TextUtils.isEmpty(url)) {
                hasAd = true;
                adUrl = url;
            }
        } else if ("2".equalsIgnoreCase(flag)) {
            String url = getStringResource(context,"keyboard_toolbar_ad_url");
            String title = getStringResource(context,"keyboard_toolbar_webpage_title");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                hasAd = true;
                adUrl = url;
                webpageTitle = title;
            }
        }
    }

    public int getFlatLayoutFlag() {
        try {
            Resources resources = context.getResources();
            // The suffix goes after the name; for example, suffix "2" looks up
            // integer/isFlatLayout2. A missing integer gives 0.
            int i = resources.getIdentifier(context.getPackageName() + ":integer/isFlatLayout" + suffix, null, null);
            if (i != 0) {
                return resources.getInteger(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getColorByName(String name, int defaultVal) {
        if (this.context == null || name == null) {
            return defaultVal;
        }
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 for an absent name, so a missing color yields defaultVal.
            // For example, name key_text_color with suffix "2" looks up color/key_text_color2.
            int id = resources.getIdentifier(context.getPackageName() + ":color/" + name + suffix, null, null);
            if (id != 0) {
                return resources.getColor(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Resolves an id for any resource type passed as defType. A result of 0 means the resource was
     * not found or the lookup threw.
     */
    public int getResourceIdByType(String defType, String name) {
        if (this.context == null || name == null) {
            return 0;
        }

        try {
            PackageManager checker = context.getPackageManager();
            Resources resources = checker.getResourcesForApplication(context.getPackageName());
            return resources.getIdentifier(context.getPackageName() + ":" + defType + "/" + name + suffix, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public Drawable getDrawableById(int i) {
        // Indices outside the table, such as -1 or 25, give null.
        return (i < 0 || i >= this.drawables.length) ? null : this.drawables[i];
    }

    public Drawable getDrawableByName(String name) {
        if (this.context == null || name == null) {
            return null;
        }
        Drawable drawable = null;
        try {
            PackageManager checker = context.getPackageManager();
            Resources resources = checker.getResourcesForApplication(context.getPackageName());
            int id = resources.getIdentifier(context.getPackageName() + ":drawable/" + name + suffix, null, null);
            // Returns null when the id is 0 or any step throws.
            return id != 0 ? resources.getDrawable(id) : drawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks the name up in the package of the passed context rather than the stored one, and
     * returns null when it is missing.
     */
    public String getStringResource(Context context, String name) {
        try {
            Resources resources = context.getResources();
            int i = resources.getIdentifier(context.getPackageName() + ":string/" + name + suffix, null, null);
            if (i != 0) {
                return resources.getString(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for a null context or name, an absent drawable, or a failed lookup.
     */
    public int getDrawableResourceId(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        try {
            PackageManager checker = context.getPackageManager();
            Resources resources = checker.getResourcesForApplication(context.getPackageName());
            return resources.getIdentifier(context.getPackageName() + ":drawable/" + name + suffix, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for a null name, a missing color or a failed lookup.
     */
    public ColorStateList getColorStateListByName(String name) {
        if (name == null) {
            return null;
        }
        ColorStateList colorStateList = null;
        try {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(context.getPackageName() + ":color/" + name + suffix, null, null);
            return id != 0 ? resources.getColorStateList(id) : colorStateList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing unless Font.isSupport() is true. The flat-layout flag is read before the font,
     * so a missing font asset does not skip it. Any failure leaves typeface null, and that null is
     * still passed to Theme when Theme is supported.
     */
    protected void loadFont() {
        if (Font.isSupport()) {
            Typeface typeface = null;
            try {
                if (1 == getFlatLayoutFlag()) {
                    flatLayout = 1;
                }
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
            } catch (Exception e) {
            }
            if (Theme.isSupport()) {
                Theme.getInstance().setThemeFontType(typeface);
            }
        }
    }

    public StateListDrawable getKeyFeedbackDrawable() {
        if (this.context == null) {
            return null;
        }
        if (this.keyFeedbackDrawable != null) {
            return this.keyFeedbackDrawable;
        }
        this.keyFeedbackDrawable = new StateListDrawable();
        Drawable leftBackground = getDrawableByName("keyboard_key_feedback_left_background");
        Drawable leftMoreBackground = getDrawableByName("keyboard_key_feedback_left_more_background");
        Drawable rightMoreBackground = getDrawableByName("keyboard_key_feedback_right_more_background");
        Drawable rightBackground = getDrawableByName("keyboard_key_feedback_right_background");
        // Edge states are added only when both the plain and the has-more-keys variants exist. The
        // more specific set goes first because a StateListDrawable uses the first entry that
        // matches.
        if (!(leftBackground == null || leftMoreBackground == null)) {
            this.keyFeedbackDrawable.addState(new int[]{R.attr.state_left_edge, R.attr.state_has_morekeys}, getDrawableByName("keyboard_key_feedback_left_more_background"));
            this.keyFeedbackDrawable.addState(new int[]{R.attr.state_left_edge}, getDrawableByName("keyboard_key_feedback_left_background"));
        }
        if (!(rightBackground == null || rightMoreBackground == null)) {
            this.keyFeedbackDrawable.addState(new int[]{R.attr.state_right_edge, R.attr.state_has_morekeys}, getDrawableByName("keyboard_key_feedback_right_more_background"));
            this.keyFeedbackDrawable.addState(new int[]{R.attr.state_right_edge}, getDrawableByName("keyboard_key_feedback_right_background"));
        }
        this.keyFeedbackDrawable.addState(new int[]{R.attr.state_has_morekeys}, getDrawableByName("keyboard_key_feedback_more_background"));
        // The empty state set matches any state, so it must stay last as the catch-all.
        this.keyFeedbackDrawable.addState(new int[0], getDrawableByName("keyboard_key_feedback_background"));
        return this.keyFeedbackDrawable;
    }

    public Uri getRawUri(String name) {
        int identifier;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
            identifier = resources.getIdentifier(context.getPackageName() + ":raw/" + name + suffix, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            identifier = 0;
        }
        if (identifier > 0) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + identifier);
        }
        return null;
    }

    public Drawable getSearchDrawable() {
        // This name differs from table entry 6, which is sym_keyboard_search_keyboard.
        return getDrawableByName("sym_keyboard_search");
    }

    protected void loadDrawables() {
        for (int i = 0; i < this.drawables.length; i++) {
            // One package lookup per name; a miss leaves a null entry.
            this.drawables[i] = getDrawableByName(drawableNames[i]);
        }
    }
}
