/*
 * Caches recommendation groups as JSON strings in two private SharedPreferences files, one for
 * before-send groups and one for after-send groups, keyed by a time string from the caller. Type 0
 * selects the before-send file and 1 the after-send file; with any other type, loads return null
 * and saves and removals do nothing. LoganSquare converts between MultiRecommendGroup and JSON in
 * both directions.
 */
package com.bralerix.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bralerix.inputmethod.keyboard.pop.flash.model.MultiRecommendGroup;
import com.bralerix.util2.LogUtil;

import java.io.IOException;

public class StickerPopCache {

    private SharedPreferences beforeSendPrefs;
    private SharedPreferences afterSendPrefs;

    public StickerPopCache(Context context) {
        beforeSendPrefs =
                context.getSharedPreferences("fpopup_new_before_send", Context.MODE_PRIVATE);
        afterSendPrefs =
                context.getSharedPreferences("fpopup_new_after_send", Context.MODE_PRIVATE);
    }

    /**
     * A missing key is handed to the parser as an empty string; a parse failure that throws
     * IOException is printed and yields null.
     */
    private MultiRecommendGroup loadGroup(String time, int type) {
        MultiRecommendGroup group = null;
        switch (type) {
            case 0:
                try {
                    group = LoganSquare.parse(beforeSendPrefs.getString(time, ""),
                            MultiRecommendGroup.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    group = LoganSquare.parse(afterSendPrefs.getString(time, ""),
                            MultiRecommendGroup.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        return group;
    }

    public MultiRecommendGroup getBeforeSendGroup(String time) {
        return loadGroup(time, 0);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * removal does not block the caller.
     */
    public void removeGroup(String time, int type) {
        switch (type) {
            case 0:
                beforeSendPrefs.edit()
                        .remove(time).apply();
                break;
            case 1:
                afterSendPrefs.edit()
                        .remove(time).apply();
                break;
        }
    }

    /**
     * If serialization throws, the error is logged and nothing is applied, so any value already
     * stored under that time stays unchanged.
     */
    public void saveGroup(String time, MultiRecommendGroup group, int type) {
        switch (type) {
            case 0:
                try {
                    beforeSendPrefs.edit()
                            .putString(time, LoganSquare.serialize(group, new ParameterizedType<MultiRecommendGroup>() {
                            }))
                            .apply();
                } catch (IOException e) {
                    LogUtil.logError("sticker pop cache save error", e);
                }
                break;
            case 1:
                try {
                    afterSendPrefs.edit()
                            .putString(time, LoganSquare.serialize(group, new ParameterizedType<MultiRecommendGroup>() {
                            }))
                            .apply();
                } catch (IOException e) {
                    LogUtil.logError("sticker pop cache save error", e);
                }
                break;
        }
    }

}
