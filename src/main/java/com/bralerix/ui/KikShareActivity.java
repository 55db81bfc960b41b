package com.bralerix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralerix.share.ShareCommitter;

import java.io.File;

/**
 * Hands a GIF to Kik: a url (with its preview) as a text message, or a local file as an image.
 * It starts Kik's share screen and closes at once.
 */
public class KikShareActivity extends Activity {

    private static final String KIK_PACKAGE = "kik.android";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_PREVIEW_URL = "preview_url";
    private static final String EXTRA_FILE = "file";

    /** Shares url; previewUrl may be null. */
    public static Intent createUrlIntent(Context context, String url, String previewUrl) {
        Intent intent = new Intent(context, KikShareActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PREVIEW_URL, previewUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent createFileIntent(Context context, String filePath) {
        Intent intent = new Intent(context, KikShareActivity.class);
        intent.putExtra(EXTRA_FILE, filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage(KIK_PACKAGE);
        String file = getIntent().getStringExtra(EXTRA_FILE);
        if (!TextUtils.isEmpty(file)) {
            share.setType("image/gif");
            share.putExtra(Intent.EXTRA_STREAM, ShareCommitter.toContentUri(new File(file)));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(EXTRA_URL));
        }
        try {
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
