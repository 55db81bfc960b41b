/*
 * Keeps sticker entries that point to external sticker apps (channelType 5) in line with installed
 * packages. addJumpSticker appends an entry to StickerManager's saved local list, and onPair adds
 * or removes entries when packages are installed or uninstalled.
 */
package com.bralerix.manager;

import android.content.Intent;
import android.text.TextUtils;

import com.bralerix.inputmethod.keyboard.sticker.StickerManager;
import com.bralerix.model.app.Sticker;
import com.bralerix.receiver.PairCallback;

import java.util.ArrayList;
import java.util.List;

public class StickerPackageManager implements PairCallback {

    private static StickerPackageManager instance;

    private StickerPackageManager() {

    }

    public static synchronized StickerPackageManager getInstance() {
        if (instance == null) {
            instance = new StickerPackageManager();
        }
        return instance;
    }

    public void addJumpSticker(String jumpTarget) {
        List<Sticker> localDataList = StickerManager.getInstance().getLocalStickers();
        if (TextUtils.isEmpty(jumpTarget)) {
            return;
        }
        Sticker jumpSticker = new Sticker();
        jumpSticker.channelType = 5;
        jumpSticker.hasDownload = true;
        jumpSticker.jumpTarget = jumpTarget;

        // An empty list is replaced by a new ArrayList, so the add goes to a fresh mutable list
        // rather than the returned empty one.
        if (localDataList.isEmpty()) {
            localDataList = new ArrayList<>();
        }
        // The list is saved only when contains finds no equal sticker, so repeating the same
        // target stores no second copy.
        if (!localDataList.contains(jumpSticker)) {
            localDataList.add(jumpSticker);
            StickerManager.getInstance().saveLocalStickers(localDataList);
        }
    }

    @Override
    public void onPair(String action, String packageName) {
        // Only installed packages whose names start with the sticker prefix create an entry,
        // marked with a red point; removals are passed to removeSticker for any package name.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) &&
                packageName != null && packageName.startsWith("com.example.emoji.sticker")) {
            Sticker jumpSticker = new Sticker();
            jumpSticker.channelType = 5;
            jumpSticker.hasDownload = true;
            jumpSticker.jumpTarget = packageName;
            jumpSticker.isShowRedPoint = true;
            StickerManager.getInstance().addSticker(jumpSticker);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Sticker jumpSticker = new Sticker();
            jumpSticker.channelType = 5;
            jumpSticker.hasDownload = true;
            jumpSticker.jumpTarget = packageName;
            StickerManager.getInstance().removeSticker(jumpSticker);
        }
    }

}
