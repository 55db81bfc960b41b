/*
 * Builds the views for the fun keyboard: the category tabs and the bottom bar of mode buttons,
 * each bound to presenters through PresenterManager. getFunModels produces the ordered bottom-bar
 * models and records any FunContentModel among them in a shared static map, which
 * getFunContentModels hands out, so that map is empty until getFunModels has run at least once.
 * createFunView wraps each model's button, with its icon from the theme or tinted from resources,
 * plus an optional red dot. bindFunPresenter then attaches a presenter chosen by fun type. Theme
 * colors are re-read from ThemeManager on every getter call, and the last read value is kept in
 * static fields.
 */
package com.bralerix.inputmethod.keyboard.ui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.config.FeatureConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunCategoryModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunContentModel;
import com.bralerix.inputmethod.keyboard.ui.model.fun.FunModel;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.funbottom.DeleteKeyPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funbottom.EmojiBoardButtonPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funbottom.FunBottomPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funbottom.FunTabPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funcategory.DividerCategoryPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funcategory.EmojiCategoryPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funcategory.FunCategoryPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funcategory.StickerCategoryPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.funcategory.TextCategoryPresenter;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.manager.MauiManager;
import com.bralerix.pushmsg.PushMessageUtils;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.DrawableUtils;
import com.bralerix.util2.RippleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Fun keyboard ui creator</p>
 */
public class FunViewFactory {

    private static final String TAG = "a";
    /**
     * Shared static state filled only by getFunModels through put, keyed by type, so a repeated
     * call overwrites same-type entries but never removes a type that a later call leaves out.
     */
    private static Map<FunModel.FunType, FunContentModel> funContentMap = new HashMap<FunModel.FunType, FunContentModel>();
    /**
     * Each of these three fields holds only the latest value its matching getter read from the
     * theme; the getters overwrite them on every call.
     */
    private static int bottomIconNormalColor;
    private static int functionalColor;
    private static int pressedBgColor;

    /**
     * A theme value of 0 counts as unset and falls back to the functional color. For example, with
     * neither key present this returns 0 -> getFunctionalColor -> 0xFFFFFFFF, so a theme cannot
     * choose fully transparent black here.
     */
    public static int getBottomIconNormalColor() {
        bottomIconNormalColor = ThemeManager.getInstance().getIntOrDefault("emojiBottomIconNormalColor", 0);
        return bottomIconNormalColor == 0 ? getFunctionalColor() : bottomIconNormalColor;
    }

    /**
     * Returns null for a null model and for any category type not handled below, so callers must
     * handle null. Every view built here is a FrameLayout of wrap-content width and 40dp height,
     * with a fresh presenter attached and updated from the model.
     */
    public static View createCategoryView(Context context, FunCategoryModel model, boolean dividing) {
        if (model == null) {
            return null;
        }
        // True when the model key is "recent" or "0", or when the model asks for coloring itself;
        // only the EMOJI_IMAGE and RES_IMAGE branches pass it on.
        boolean needColored = "recent".equals(model.getKey()) ||
                "0".equals(model.getKey()) ||
                model.getNeedColored();
        ViewGroup.LayoutParams layoutParams = new ViewGroup
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 40.0F));
        View view;
        FunCategoryPresenter presenter;
        switch (model.getCategoryType()) {
            case TEXT:
                view = new FrameLayout(context);
                view.setLayoutParams(layoutParams);
                presenter = new TextCategoryPresenter();
                ((TextCategoryPresenter) presenter).setDivided(dividing);
                new PresenterManager(view).attachPresenter(presenter).updateAll(model);
                return view;
            // Same as TEXT except the presenter is built with true.
            case TEXT_WITH_RED_DOT:
                view = new FrameLayout(context);
                view.setLayoutParams(layoutParams);
                presenter = new TextCategoryPresenter(true);
                ((TextCategoryPresenter) presenter).setDivided(dividing);
                new PresenterManager(view).attachPresenter(presenter).updateAll(model);
                return view;
            case EMOJI_IMAGE:
                view = new FrameLayout(context);
                view.setLayoutParams(layoutParams);
                EmojiCategoryPresenter emojiPresenter = new EmojiCategoryPresenter();
                emojiPresenter.setSelected(dividing);
                emojiPresenter.setTinted(needColored);
                new PresenterManager(view).attachPresenter(emojiPresenter).updateAll(model);
                return view;
            case RES_IMAGE:
                view = new FrameLayout(context);
                view.setLayoutParams(layoutParams);
                DividerCategoryPresenter dividerPresenter = new DividerCategoryPresenter();
                dividerPresenter.setDivided(dividing);
                dividerPresenter.setSelected(needColored);
                new PresenterManager(view).attachPresenter(dividerPresenter).updateAll(model);
                return view;
            case URL_IMAGE:
                view = new FrameLayout(context);
                view.setLayoutParams(layoutParams);
                presenter = new StickerCategoryPresenter();
                ((StickerCategoryPresenter) presenter).setDivided(dividing);
                new PresenterManager(view).attachPresenter(presenter).updateAll(model);
                return view;
            // Unmatched types fall through to the null return after the switch.
            default:
                break;
        }
        return null;
    }

    /**
     * Builds the list in bar order: alphabet, emoji, then the optional sticker, GIF and emoticon
     * entries, then delete. Alphabet and delete take their icon from a theme attribute name, while
     * the others carry dark and light drawable ids that later go through styleButton.
     */
    public static List<FunModel> getFunModels(Context context) {
        List<FunModel> models = new ArrayList<>();
        models.add(new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_ALPHA)
                .setIconThemeAttr("iconAlphabet")
                .build());
        models.add(new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_EMOJI)
                .setIconDarkResId(R.drawable.ic_keyboard_symbol_emoji_dark)
                .setIconLightResId(R.drawable.ic_keyboard_symbol_emoji_light)
                .build());
        // The unbraced if governs only the single models.add statement that follows. The sticker
        // tab needs the feature flag on and MauiManager reporting not ready.
        if(FeatureConfig.stickerEnabled && !MauiManager.getInstance().isMauiReady())
        models.add(new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_STICKER)
                .setIconDarkResId(R.drawable.ic_keyboard_symbol_sticker_dark)
                .setIconLightResId(R.drawable.ic_keyboard_symbol_sticker_light)
                .setRedDot(PushMessageUtils.RD_KB_STICKER)
                .build());
        // Like the sticker entry, only the next add depends on this flag; the same holds for the
        // emoticon flag below.
        if(FeatureConfig.gifEnabled)
        models.add(new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_GIF)
                .setIconDarkResId(R.drawable.ic_keyboard_symbol_gif_dark)
                .setIconLightResId(R.drawable.ic_keyboard_symbol_gif_light)
                .setRedDot(PushMessageUtils.RD_KB_GIF)
                .build());
        if(FeatureConfig.emoticonEnabled)
        models.add(new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_EMOTICON)
                .setIconDarkResId(R.drawable.ic_keyboard_symbol_emoticon_dark)
                .setIconLightResId(R.drawable.ic_keyboard_symbol_emoticon_light)
                .setRedDot(PushMessageUtils.RD_KB_EMOTION)
                .build());
        models.add(new FunModel.FunModelBuilder(FunModel.FunType.FUN_TYPE_DELETE)
                .setIconThemeAttr("emojiDeleteKeyIcon")
                .build());
        // Only models whose builder returned a FunContentModel instance are recorded, under their
        // own fun type.
        for (FunModel model : models) {
            if (model instanceof FunContentModel) {
                funContentMap.put(model.getFunType(), (FunContentModel) model);
            }
        }
        return models;
    }

    /**
     * Returns the static map itself rather than a copy, so callers see later getFunModels updates.
     */
    public static Map<FunModel.FunType, FunContentModel> getFunContentModels() {
        return funContentMap;
    }

    /**
     * For a type with no case, the manager comes back with no presenter attached and updateAll is
     * never called. All four content tabs share FunTabPresenter, told apart by the type passed in.
     */
    public static PresenterManager bindFunPresenter(View view, FunModel model) {
        PresenterManager presenterManager = new PresenterManager(view);
        FunBottomPresenter presenter = null;
        switch (model.getFunType()) {
            case FUN_TYPE_ALPHA:
                presenter = new EmojiBoardButtonPresenter();
                break;
            case FUN_TYPE_EMOJI:
            case FUN_TYPE_GIF:
            case FUN_TYPE_STICKER:
            case FUN_TYPE_EMOTICON:
                presenter = new FunTabPresenter(model.getFunType());
                break;
            case FUN_TYPE_DELETE:
                presenter = new DeleteKeyPresenter();
                break;
            default:
                return presenterManager;
        }
        presenterManager.attachPresenter(presenter).updateAll(model);
        return presenterManager;
    }

    /**
     * Tints both icons with the same normal bottom-icon color, so selected and pressed states
     * differ only by which resource bitmap is shown.
     */
    private static void styleButton(Context context, ImageButton button, int unSelectedResId, int
            selectedResId) {
        Resources resources = context.getResources();
        int buttonNormalColor = getBottomIconNormalColor();
        int bottomButtonPressedBgColor = getPressedBgColor();
        BitmapDrawable dark = new BitmapDrawable(resources, DrawableUtils.createTintedBitmap(resources,
                unSelectedResId, buttonNormalColor));
        BitmapDrawable light = new BitmapDrawable(resources, DrawableUtils.createTintedBitmap(resources, selectedResId, buttonNormalColor));
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {android.R.attr.state_selected}, light);
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, light);
        // StateListDrawable uses the first entry whose states match, so this empty catch-all state
        // must be added after the selected and pressed entries or it would hide them.
        stateListDrawable.addState(new int[0], dark);
        button.setImageDrawable(stateListDrawable);
        // From Lollipop on, the background is a ripple built from the pressed color and the ripple
        // color resource. Older versions get a state list that shows the pressed color when
        // selected or pressed and is transparent otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setBackground(RippleUtils.createRippleDrawable(0, bottomButtonPressedBgColor, resources.getColor(R.color.ripple
                    ), -1));
        } else {
            StateListDrawable bgStateListDrawable = new StateListDrawable();
            ColorDrawable bgSelectedDrawable = new ColorDrawable(bottomButtonPressedBgColor);
            bgStateListDrawable.addState(new int[] {android.R.attr.state_selected}, bgSelectedDrawable);
            bgStateListDrawable.addState(new int[] {android.R.attr.state_pressed}, bgSelectedDrawable);
            bgStateListDrawable.addState(new int[0], resources.getDrawable(android.R.color.transparent));
            button.setBackgroundDrawable(bgStateListDrawable);
        }
    }

    /**
     * Gives every bottom button 4dp padding and the fun_bottom_image id. It takes one of two icon
     * paths: the theme drawable named by the model when a theme attribute is set, otherwise the
     * tinted resource pair from styleButton.
     */
    private static View createFunButton(FunModel model, Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int padding = DensityUtils.dp2px(context, 4.0F);
        ImageButton button = new ImageButton(context);
        button.setLayoutParams(params);
        button.setPadding(padding, padding, padding, padding);
        // On the styleButton path this default background is replaced by the ripple or state-list
        // background. On the theme-attribute path it stays.
        button.setBackgroundResource(R.drawable.keyboard_btn_default_background);
        button.setId(R.id.fun_bottom_image);
        if (!TextUtils.isEmpty(model.getIconThemeAttr())) {
            // The delete icon keeps its theme colors, while other theme-attribute icons are
            // multiplied by the bottom icon color.
            if (!FunModel.FunType.FUN_TYPE_DELETE.equals(model.getFunType())) {
                button.setColorFilter(getBottomIconNormalColor(), PorterDuff.Mode.MULTIPLY);
            }
            button.setImageDrawable(ThemeManager.getInstance().getDrawableByName(model.getIconThemeAttr()));
        } else {
            styleButton(context, button, model.getDarkIconResId(), model.getLightIconResId());
        }
        return button;
    }

    /**
     * Weight 1 with match-parent size lets every button share the width of a horizontal
     * LinearLayout parent equally.
     */
    public static View createFunView(FunModel model, Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(params);

        View functionView = createFunButton(model, context);
        layout.addView(functionView);

        // A red dot is added only when the model has a red-dot type. It goes in after the button
        // because a FrameLayout draws children in order, so the dot lands on top, anchored
        // top-center with 10dp top margin.
        if (model.getRedDotsType() != null) {
            ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            imageParams.leftMargin = DensityUtils.dp2px(context, 20.0F);
            imageParams.rightMargin = DensityUtils.dp2px(context, 10.0F);
            imageParams.topMargin = DensityUtils.dp2px(context, 10.0F);
            imageView.setLayoutParams(imageParams);
            imageView.setImageResource(R.drawable.red_dot);
            imageView.setId(R.id.fun_bottom_red_dot);
            layout.addView(imageView);
        }
        return layout;
    }

    /**
     * Falls back to opaque white when the theme has no functional color.
     */
    private static int getFunctionalColor() {
        // Read from the theme on every call, so a theme change takes effect without a restart.
        functionalColor = ThemeManager.getInstance().getIntOrDefault("emojiFunctionalColor", 0xFFFFFFFF);
        return functionalColor;
    }

    /**
     * A theme value of 0 counts as unset and gives the built-in ARGB fallback 0xDD333333. Any
     * nonzero theme value is returned as is.
     */
    private static int getPressedBgColor() {
        pressedBgColor = ThemeManager.getInstance().getIntOrDefault("emojiBottomBtnPressedBgColor", 0);
        return pressedBgColor == 0 ? 0xDD333333 : pressedBgColor;
    }
}
