/*
 * Lists the keyboard UI modules and pairs each with the class to instantiate, its launch mode and
 * its group. Callers pick a constant, read its launch mode and group to decide how to show it, and
 * call createModule to build a new instance by reflection. Declaration order sets the ordinals and
 * the order of values().
 */
package com.bralerix.inputmethod.keyboard.ui.module;

import com.bralerix.inputmethod.keyboard.ui.module.base.Module;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module.Group;
import com.bralerix.inputmethod.keyboard.ui.module.base.Module.LaunchMode;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.DrarinoModule;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.FunModule;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.LanguageModule;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.MenuModule;
import com.bralerix.inputmethod.keyboard.ui.module.drarino.StickerModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.ExpandViewModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GameModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.GifSearchModule;
import com.bralerix.inputmethod.keyboard.ui.module.extra.VipExpiredModule;
import com.bralerix.inputmethod.keyboard.ui.module.floating.GiftModule;
import com.bralerix.inputmethod.keyboard.ui.module.floating.PumpkinModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.KikaCustomEmojiPopup;
import com.bralerix.inputmethod.keyboard.ui.module.popup.EmojiComboModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.HdEmojiSwitchTipModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.KeyboardGuideModule;
import com.bralerix.inputmethod.keyboard.ui.module.popup.PasteExtractedPopup;
import com.bralerix.inputmethod.keyboard.ui.module.popup.PrivacyPolicyPopup;
import com.bralerix.inputmethod.keyboard.ui.module.popup.SantaClausPopup;

public enum ModuleType {
    BOARD_INPUT(BoardInputModule.class, LaunchMode.SINGLEINSTANCE, Group.BOARD),
    BOARD_EMOJI(FunModule.class, LaunchMode.SINGLEINSTANCE, Group.BOARD),
    BOARD_MENU(MenuModule.class, LaunchMode.SINGLEINSTANCE, Group.BOARD),
    BOARD_STICKER(StickerModule.class, LaunchMode.SINGLEINSTANCE, Group.BOARD),
    BOARD_DRARINO(DrarinoModule.class, LaunchMode.SINGLEINSTANCE, Group.BOARD),
    BOARD_LANGUAGE(LanguageModule.class, LaunchMode.SINGLEINSTANCE, Group.BOARD),

    EXTRA_EXPAND(ExpandViewModule.class, LaunchMode.SINGLEINSTANCE, Group.EXTRA),
    EXTRA_FB(GifSearchModule.class, LaunchMode.STANDARD, Group.EXTRA),
    EXTRA_MENU_GAMES(GameModule.class, LaunchMode.SINGLEINSTANCE, Group.EXTRA),
    /**
     * Two module classes share a simple name here and in FLOAT_VIP_EXPIRED, so the second of each
     * pair is written fully qualified.
     */
    EXTRA_STICKER_BAR(com.bralerix.inputmethod.keyboard.ui.module.extra.StickerModule.class, LaunchMode.SINGLEINSTANCE, Group.EXTRA),
    EXTRA_VIP_EXPIRED(VipExpiredModule.class, LaunchMode.SINGLEINSTANCE, Group.EXTRA),

    POPUP_POLICY(PrivacyPolicyPopup.class, LaunchMode.STANDARD, Group.POPUP),
    POPUP_PASTE_EXTRACTED(PasteExtractedPopup.class, LaunchMode.STANDARD, Group.POPUP),
    POPUP_EMOJI_COMBO(EmojiComboModule.class, LaunchMode.SINGLEINSTANCE, Group.POPUP),
    POPUP_KIKA_CUSTOM_EMOJI(KikaCustomEmojiPopup.class, LaunchMode.SINGLEINSTANCE, Group.POPUP),
    POPUP_HD_EMOJI_SWITCH_TIP(HdEmojiSwitchTipModule.class, LaunchMode.SINGLEINSTANCE, Group.POPUP),
    POPUP_SANTA_CLAUS(SantaClausPopup.class, LaunchMode.SINGLEINSTANCE, Group.POPUP),

    FLOAT_VIP_EXPIRED(com.bralerix.inputmethod.keyboard.ui.module.floating.VipExpiredModule.class, LaunchMode.SINGLEINSTANCE, Group.FLOAT),
    FLOAT_PUMPKIN_FALL(PumpkinModule.class, LaunchMode.SINGLEINSTANCE, Group.FLOAT),
    FLOAT_GIFT(GiftModule.class, LaunchMode.SINGLEINSTANCE, Group.FLOAT),

    /**
     * Belongs to the POPUP group although it is declared after the FLOAT constants; the group
     * comes from the argument, not the position.
     */
    KEYBOARD_GUIDE(KeyboardGuideModule.class, LaunchMode.SINGLEINSTANCE, Group.POPUP),
    ;

    /**
     * A raw Class, so createModule casts whatever it builds to the caller's T.
     */
    private Class moduleClass;
    private LaunchMode lifecycle;
    private Group group;

    private ModuleType(Class moduleClass, LaunchMode lifecycle, Group group) {
        this.moduleClass = moduleClass;
        this.lifecycle = lifecycle;
        this.group = group;
    }

    /**
     * Calls the class's no-argument constructor. A failure caught as an exception, such as a
     * missing or inaccessible constructor or a constructor that throws an exception, yields null,
     * so callers must check. The cast to T is unchecked, so asking for the wrong module type fails
     * only where the result is used.
     */
    public <T extends Module> T createModule() {
        try {
            return (T) moduleClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Binary class name, e.g. "com.bralerix.inputmethod.keyboard.ui.module.drarino.BoardInputModule".
     */
    public String getClassName() {
        return moduleClass.getName();
    }

    /**
     * The field named lifecycle holds the LaunchMode, SINGLEINSTANCE or STANDARD among the
     * constants here.
     */
    public LaunchMode getLifecycle() {
        return lifecycle;
    }

    public Group getGroup() {
        return group;
    }
}
