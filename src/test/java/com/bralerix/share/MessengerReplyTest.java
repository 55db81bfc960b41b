package com.bralerix.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeTestSupport;
import com.bralerix.inputmethod.keyboard.sticker.LocalStickerView;
import com.bralerix.inputmethod.keyboard.sticker.StickerManager;
import com.bralerix.model.app.Sticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * In its own class: FileProvider caches the files folder of the first test that uses it, and
 * Robolectric gives each test another one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerReplyTest {

    /** Messenger's reply flow opens the sticker picker; a sticker of a downloaded pack goes back to the thread. */
    @Test
    public void messengerReplyPicksAStickerFromADownloadedPack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new ImeTestSupport();
        File folder = new File(app.getFilesDir(), "pack_hi");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "hi.png"))) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        Sticker pack = new Sticker();
        pack.name = "Hi";
        pack.localPath = folder.getPath();
        pack.hasDownload = true;
        StickerManager.getInstance().addSticker(pack);
        Bundle extras = new Bundle();
        extras.putString("com.facebook.orca.extra.THREAD_TOKEN", "thread1");
        extras.putString("com.facebook.orca.extra.METADATA", "{\"image\":\"sticker\"}");
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", extras);
        Intent pick = new Intent(Intent.ACTION_PICK)
                .addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .putExtra("al_applink_data", appLink);
        // Messenger's reply intent names no class: the manifest routes it.
        ActivityInfo target = app.getPackageManager().resolveActivity(pick, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(MessageShareActivity.class.getName(), target.name);
        pick.setClassName(target.packageName, target.name);
        MessageShareActivity activity = Robolectric.buildActivity(MessageShareActivity.class, pick).setup().get();

        ViewGroup picker = activity.findViewById(com.drarino.appkit.R.id.container);
        RecyclerView grid = null;
        for (int i = 0; i < 400 && (grid == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            grid = findGrid(picker);
        }
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the tap's click animation
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("thread1", result.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
        assertEquals("image/png", result.getType());
    }

    private static RecyclerView findGrid(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof LocalStickerView) return ((LocalStickerView) child).getRecyclerView();
            RecyclerView found = child instanceof ViewGroup ? findGrid((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }
}
