/*
 * Builds and manages the main typing surface of the keyboard. It inflates a root that holds a top
 * container, a function strip and the keyboard view, and attaches a KeyboardSwitchPresenter
 * through a PresenterManager, wrapped by a KeyboardActionHandler. createView must run first,
 * because loadKeyboard, the one-hand methods and the getters all use the views and handlers it
 * sets up. loadKeyboard builds a KeyboardSwitcher from the current settings, and applyOneHandMode
 * and exitOneHandMode resize the shared keyboard, float and pop containers from KeyboardUiUtil
 * before reloading. An optional GravityPresenter follows the show, hide and destroy callbacks.
 */
package com.bralerix.inputmethod.keyboard.ui.module.drarino;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.KeyboardSession;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.gravity.GravityView;
import com.bralerix.inputmethod.keyboard.Key;
import com.bralerix.inputmethod.keyboard.KeyboardSwitcher;
import com.bralerix.inputmethod.keyboard.internal.KeyboardActionHandler;
import com.bralerix.inputmethod.keyboard.receiver.InputEditorInfoHolder;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.keyboard.ui.event.model.KeyboardEvent;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardAnalytics;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.inputmethod.keyboard.ui.helper.LanguageNotice;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.presenter.base.PresenterManager;
import com.bralerix.inputmethod.keyboard.ui.presenter.function.GravityPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.KeyboardSwitchPresenter;
import com.bralerix.inputmethod.keyboard.ui.presenter.input.OneHandedMenuPresenter;
import com.bralerix.inputmethod.keyboard.ui.view.function.FunctionStripView;
import com.bralerix.inputmethod.keyboard.ui.view.keyboard.KeyboardView;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.ThemeManager;
import com.bralerix.dictdownload.KeyboardLanguageManager;
import com.bralerix.util2.LogUtil;

import org.greenrobot.eventbus.EventBus;

public class BoardInputModule extends Module {
    private RelativeLayout inputRoot;
    private KeyboardView keyboardView;
    private FunctionStripView functionStripView;
    /**
     * Holds the last keyboard built by loadKeyboard and stays null until the first load.
     */
    private KeyboardSwitcher keyboardSet;
    /**
     * Shared by the keyboard view's PresenterManager, the action handler and the mode methods; it
     * is null until createView runs.
     */
    private KeyboardSwitchPresenter keyboardPresenter;
    /**
     * Set only when createView runs on API 21 or later with an animated theme, so every use checks
     * it for null first.
     */
    private GravityPresenter gravityPresenter;
    /**
     * Flipped by onShow and onHide and reported by isShown; it is not read from the view's real
     * visibility.
     */
    private boolean isVisible;
    private PresenterManager inputPresenter;
    /**
     * The side bars are inflated once by setupOneHand and stay null until one-hand mode is first
     * applied; exitOneHandMode tests the left one before hiding both.
     */
    private View oneHandLeftView;
    private View oneHandRightView;
    private KeyboardActionHandler keyboardSwitcher;
    private RelativeLayout topContainer;

    /**
     * Undoes the narrow width that applyOneHandMode gives the float container; setLayoutParams is
     * what makes the new width take effect.
     */
    private void resetMainWidth() {
        RelativeLayout keyboardContainer = KeyboardUiUtil.getFloatContainer();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        keyboardContainer.setLayoutParams(params);
    }

    /**
     * Does the same for the pop container. exitOneHandMode calls both helpers after widening the
     * keyboard container itself.
     */
    private void resetTopWidth() {
        RelativeLayout popContainer = KeyboardUiUtil.getPopContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        popContainer.setLayoutParams(layoutParams);
    }

    /**
     * The null check on oneHandLeftView turns repeat calls into no-ops, so the two bars are added
     * to inputRoot only once however often one-hand mode is applied.
     */
    private void setupOneHand() {
        if(null != oneHandLeftView) {
            return;
        }

        Context ctx = KeyboardUiUtil.getContext();
        oneHandLeftView = LayoutInflater.from(ctx).inflate(R.layout.layout_one_hand_left, null);
        oneHandRightView = LayoutInflater.from(ctx).inflate(R.layout.layout_one_hand_right, null);

        // Each bar gets its own params object, full height and wrap-content width, pinned to
        // opposite parent edges; sharing one object would give both views both alignment rules.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        inputRoot.addView(oneHandLeftView, params);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        inputRoot.addView(oneHandRightView, params);

        // The function container and keyboard view are constrained between the ids one_hand_left
        // and one_hand_right. These rules only bind if views with those ids sit in inputRoot
        // beside them.
        View funView = inputRoot.findViewById(R.id.function_container);
        params = (RelativeLayout.LayoutParams)funView.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, R.id.one_hand_left);
        params.addRule(RelativeLayout.LEFT_OF, R.id.one_hand_right);
        funView.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams)keyboardView.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, R.id.one_hand_left);
        params.addRule(RelativeLayout.LEFT_OF, R.id.one_hand_right);
        keyboardView.setLayoutParams(params);

        // A separate PresenterManager rooted at inputRoot gives each bar its own
        // OneHandedMenuPresenter and updates both with this module; the manager is local, so no
        // reference to it is kept.
        PresenterManager oneHandPresenter = new PresenterManager(inputRoot);
        oneHandPresenter.attachPresenter(R.id.one_hand_left, new OneHandedMenuPresenter())
                .attachPresenter(R.id.one_hand_right, new OneHandedMenuPresenter())
                .updateAll(BoardInputModule.this);
    }

    @Override
    public View createView(ViewGroup parent) {
        Context ctx = KeyboardUiUtil.getContext();
        // Inflating with a null parent means the root carries no layout params of its own; whoever
        // adds the returned view supplies them.
        inputRoot = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.kika_input_view, null);
        topContainer = (RelativeLayout) inputRoot.findViewById(R.id.top_container);
        functionStripView = (FunctionStripView) inputRoot.findViewById(R.id.function_strip_view);
        keyboardView = (KeyboardView) inputRoot.findViewById(R.id.keyboard_view);

        keyboardPresenter = new KeyboardSwitchPresenter();
        // The keyboard presenter is managed on keyboardView, and updateAll passes this module to
        // it.
        inputPresenter = new PresenterManager(keyboardView);
        inputPresenter.attachPresenter(keyboardPresenter)
                .updateAll(this);

        // The action handler wraps the same presenter instance, so switching it drives goes
        // through keyboardPresenter.
        keyboardSwitcher = new KeyboardActionHandler(keyboardPresenter);

        // init animate presenter/manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gravity effects exist only on API 21+ when the current theme reports itself
            // animated; otherwise gravityPresenter stays null.
            BaseKeyboardTheme theme = ThemeManager.getInstance().getTheme();
            if (theme.isAnimated()) {
                gravityPresenter = new GravityPresenter();
                gravityPresenter.init(ctx, theme, (GravityView) inputRoot.findViewById(R.id.gravity_view));
            }
        }

        // When the saved setting is on, the one-hand layout is applied here, and applyOneHandMode
        // also loads the keyboard once.
        if (KeyboardSettings.isOneHandMode()) {
            applyOneHandMode();
        }

        return inputRoot;
    }

    /**
     * The container is always cleared and always resized to height, so passing null removes the
     * current top view and still applies the given height.
     */
    public void setTopView(View topView, int height) {
        topContainer.removeAllViews();
        if(topView != null) {
            topContainer.addView(topView);
        }
        KeyboardUiUtil.resizeKeyboardContainer(height);
    }

    /**
     * Rebuilds the keyboard for the given editor and resets the action handler. It needs
     * createView to have run first, because keyboardSwitcher is created there.
     */
    public void loadKeyboard(EditorInfo editorInfo, boolean animate) {
        LogUtil.log("xthkb", "BoardInputModule loadKeyboard()");
        KeyboardSettings settingsValues = (KeyboardSettings) ServiceManager.getService(ServiceType.SERVICE_SETTING);
        Context ctx = KeyboardUiUtil.getContext();
        KeyboardSwitcher.Builder builder = new KeyboardSwitcher.Builder(ctx, editorInfo);
        int height = KeyboardSettings.getKeyboardHeightForMode(ctx.getResources(), ctx);
        int width = KeyboardSettings.getKeyboardHeight(ctx);
        builder.setKeyboardSize(height, width);
        builder.setSubtype(KeyboardSession.getInstance().getCurrentSubtype());
        // The option flags, in order, are: whether suggestions are allowed for this editor, a
        // fixed true, whether more than one language is enabled (two enabled languages give true,
        // one gives false), whether the emoji key is on in the default shared preferences, and
        // hasNumberKey.
        builder.setOptions(settingsValues.isSuggestionAllowed(editorInfo), true, KeyboardLanguageManager.getInstance().getEnabledLanguages().size() > 1,
                KeyboardSettings.isEmojiKeyEnabled(PreferenceManager.getDefaultSharedPreferences(ctx)),
                KeyboardSettings.hasNumberKey(ctx));
        keyboardSet = builder.build();
        if (keyboardPresenter != null) {
            // The animate flag is stored on the presenter; both one-hand methods pass false here.
            keyboardPresenter.setAnimate(animate);
        }
        keyboardSwitcher.reset();

        KeyboardAnalytics.logKeyboardLaunch(ctx);
    }

    public void setOnKeyListener(Key mCurrentKey) {
        // Forwards the given key to the presenter, which enters its temporary mode with it.
        keyboardPresenter.enterTemporaryMode(mCurrentKey);
    }

    @Override
    public boolean isShown() {
        return isVisible;
    }

    @Override
    public LaunchMode getLaunchMode() {
        return LaunchMode.SINGLEINSTANCE;
    }

    @Override
    public void onShow() {
        // Gravity listening follows visibility: it starts on show, stops on hide, and the
        // presenter is released on destroy.
        super.onShow();
        isVisible = true;
        if (gravityPresenter != null) {
            gravityPresenter.startListening();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        isVisible = false;

        if (gravityPresenter != null) {
            gravityPresenter.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        // onDestroy has the keyboard view's presenter manager refresh before the gravity resources
        // are released.
        inputPresenter.refresh();

        if (gravityPresenter != null) {
            gravityPresenter.release();
        }
    }

    public void refreshKeyboard() {
        keyboardPresenter.restoreMode();
    }

    public KeyboardSwitcher getKeyboard() {
        return keyboardSet;
    }

    public KeyboardView getKeyboardView() {
        return keyboardView;
    }

    public FunctionStripView getFunctionStripView() {
        return functionStripView;
    }

    public KeyboardActionHandler getKeyboardSwitcher() {
        return keyboardSwitcher;
    }

    /**
     * Restores the full-width layout. It hides the side bars if they were ever created, sets the
     * keyboard, float and pop containers back to MATCH_PARENT, then reloads the keyboard for the
     * current editor without animation and shows the language notice.
     */
    public void exitOneHandMode() {
        if(null != oneHandLeftView) {
            oneHandLeftView.setVisibility(View.GONE);
            oneHandRightView.setVisibility(View.GONE);
        }

        RelativeLayout keyboardContainer = KeyboardUiUtil.getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        keyboardContainer.setLayoutParams(layoutParams);
        resetMainWidth();
        resetTopWidth();

        loadKeyboard(InputEditorInfoHolder.getInstance().getCurrentEditorInfo(), false);
        LanguageNotice.showLanguageNotice();
    }

    /**
     * Narrows the three containers to getOneHandBarHeight and pins them to one side. All params
     * are edited first and then applied together by the setLayoutParams calls further down.
     */
    public void applyOneHandMode() {
        setupOneHand();

        RelativeLayout keyboardContainer = KeyboardUiUtil.getKeyboardContainer();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) keyboardContainer.getLayoutParams();
        layoutParams.width = KeyboardUiUtil.getOneHandBarHeight();

        RelativeLayout floatContainer = KeyboardUiUtil.getFloatContainer();
        RelativeLayout.LayoutParams keyboardParam = (RelativeLayout.LayoutParams) floatContainer.getLayoutParams();
        keyboardParam.width = KeyboardUiUtil.getOneHandBarHeight();

        RelativeLayout popContainer = KeyboardUiUtil.getPopContainer();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) popContainer.getLayoutParams();
        layoutParams1.width = KeyboardUiUtil.getOneHandBarHeight();

        // Option 1 docks the containers on the left and shows the right bar; any other value docks
        // them on the right and shows the left bar. Passing 0 as the anchor removes the opposite
        // rule, which would otherwise linger from an earlier call and stretch the containers
        // between both edges. For example, going from option 2 to 1 clears ALIGN_PARENT_RIGHT and
        // sets ALIGN_PARENT_LEFT.
        final int oneHandMode = KeyboardSettings.getOneHandOption();
        if (oneHandMode == 1) {
            oneHandLeftView.setVisibility(View.GONE);
            oneHandRightView.setVisibility(View.VISIBLE);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            keyboardParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            keyboardParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            oneHandLeftView.setVisibility(View.VISIBLE);
            oneHandRightView.setVisibility(View.GONE);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            keyboardParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            keyboardParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        }

        keyboardContainer.setLayoutParams(layoutParams);
        floatContainer.setLayoutParams(keyboardParam);
        popContainer.setLayoutParams(layoutParams1);

        // After the layout change, the keyboard is rebuilt for the current editor without
        // animation, and the posted event asks listeners to lay out the word view again.
        loadKeyboard(InputEditorInfoHolder.getInstance().getCurrentEditorInfo(), false);
        LanguageNotice.showLanguageNotice();
        EventBus.getDefault().post(new KeyboardEvent(KeyboardEvent.EventType.FUNCTION_REQUEST_WORDVIEW_LAYOUT));
    }
}
