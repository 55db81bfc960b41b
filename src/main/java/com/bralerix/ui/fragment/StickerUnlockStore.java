package com.bralerix.ui.fragment;

import android.content.Context;

import com.bralerix.application.AppContext;
import com.bralerix.model.Sticker2;
import com.bralerix.util2.PrefUtils;

/**
 * Remembers, per sticker group key, whether a locked group has been unlocked on this device, so
 * the group stays unlocked when it is loaded again from the server.
 */
public class StickerUnlockStore {

    private static final String KEY_PREFIX = "sticker_group_locked_";

    /** True unless the group was recorded as unlocked. */
    public static boolean isLocked(Context context, Sticker2.StickerGroup group) {
        return PrefUtils.getBoolean(context, KEY_PREFIX + group.key, true);
    }

    /** Records the group's lock state. */
    public static void setLocked(Sticker2.StickerGroup group, boolean locked) {
        PrefUtils.putBoolean(AppContext.getContext(), KEY_PREFIX + group.key, locked);
    }

    /** Records the group's lock state, as setLocked does; callers pass false once it is unlocked. */
    public static void setUnlocked(Sticker2.StickerGroup group, boolean locked) {
        setLocked(group, locked);
    }
}
