/*
 * Inserts an image file into the app being typed in, through the keyboard's input connection and
 * the commit-content API. commitImage first checks that the file exists, then uses canCommit to
 * confirm there is an input view, a live connection and an editor that accepts the MIME type. It
 * then builds a URI, optionally adds a caption, arranges read access and commits.
 * canCommitMimeType runs the same check without committing, and toContentUri converts a file with
 * the same SDK split, without the package-specific cases.
 */
package com.bralerix.share;

import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.inputmethod.latin.LatinIME;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.input.InputManager;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PackageUtil;

import java.io.File;

public class ShareCommitter {

    public static Uri toContentUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(AppContext.getContext(), "com.mittit.coolkeyboard.emoji.provider.files", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private static boolean canCommit(Context context, EditorInfo editorInfo, String mimeType) {
        if (editorInfo == null || LatinIME.getInstance().getInputView() == null) {
            return false;
        }

        if (InputManager.getInstance().getConnection().getConnection() == null) {
            return false;
        }

        // WhatsApp builds up to version code 452859 are not offered rich content
        if ("com.whatsapp".equals(editorInfo.packageName) && PackageUtil.getInstalledVersionCode(context, editorInfo.packageName) <= 452859) {
            return false;
        }

        // An editor that declares no content types yields an empty array, so the loop never
        // matches and the method returns false.
        String[] mimeTypeArr = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String type : mimeTypeArr) {
            if (ClipDescription.compareMimeTypes(mimeType, type)) {
                return true;
            }
        }

        return false;
    }

    public static boolean commitImage(Context context, String label, String mimeType, File imgFile) {
        // A missing file is rejected before any editor checks or URI work.
        if (LatinIME.getInstance().getInputView() == null || !imgFile.exists()) {
            return false;
        }

        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        if (!canCommit(LatinIME.getInstance(), editorInfo, mimeType)) {
            return false;
        }

        Uri contentUri;
        try {
            // Older Messenger builds on pre-N devices get a file URI
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && "com.facebook.orca".equals(editorInfo.packageName) && PackageUtil.getInstalledVersionCode(context,
                    editorInfo.packageName) < 49938297) {
                contentUri = Uri.fromFile(imgFile);
            } else {
                contentUri = FileProvider.getUriForFile(AppContext.getContext(), "com.mittit.coolkeyboard.emoji.provider.files", imgFile);
            }
        } catch (Exception e) {
            // FileProvider throws when the file lies outside its configured paths; the commit then
            // fails with false.
            LogUtil.logError("ShareCommit", e, false);
            return false;
        }

        if (!TextUtils.isEmpty(label)) {
            Uri.Builder builder = contentUri.buildUpon();
            builder.appendQueryParameter("caption", label);
            contentUri = builder.build();
        }

        int flags;
        // From API 25 (N_MR1) the commit call grants read access itself through this flag; on
        // earlier versions access must be granted explicitly to the editor's package, and a failed
        // grant aborts the commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flags = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                AppContext.getContext().grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                flags = 0;
            } catch (Exception e) {
                LogUtil.logError("ShareCommit", "grantUriPermission failed packageName=" + editorInfo.packageName
                        + " contentUri=" + contentUri, e);
                return false;
            }
        }

        try {
            InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                    contentUri, new ClipDescription(label, new String[]{mimeType}), null);

            return InputConnectionCompat.commitContent(InputManager.getInstance().getConnection().getConnection(),
                    editorInfo,
                    inputContentInfo,
                    flags,
                    null);

        } catch (Exception e) {
            // Any exception from building or committing the content is reported as false, the same
            // result as an editor that refuses the content.
            return false;
        }
    }

    /**
     * Lets callers check whether the current editor accepts a type before they prepare a file.
     */
    public static boolean canCommitMimeType(String mimeType) {
        if (LatinIME.getInstance().getInputView() == null) {
            return false;
        }
        EditorInfo editorInfo = LatinIME.getInstance().getCurrentInputEditorInfo();
        return canCommit(LatinIME.getInstance(), editorInfo, mimeType);
    }
}
