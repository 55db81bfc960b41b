/*
 * An About screen. onCreate inflates the layout, shows the app name and a fixed version string,
 * wires each row to the shared onClick, adds a developer options row in code when enabled, and
 * hides rows according to FeatureFlags. onClick dispatches by view id to open the store, a share
 * chooser, a social page, an update check, an email composer or a web page, and most branches then
 * log an "about" event. Ten taps on the version row, each within 500 ms of the last, copy device
 * info and, for non-store channels, show a channel toast. A Handler resets the tap counter, and
 * onStop cancels any pending reset.
 */
package com.bralerix.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.drarino.flags.FeatureFlags;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.download.UpdateChecker;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.KeyboardSettings;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util.LinkUtils;
import com.bralerix.util2.DensityUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.NetworkUtils2;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts consecutive quick taps on the version row. It goes back to 0 when resetTapCountTask
     * runs or when the tenth tap fires.
     */
    private int versionTapCount = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread constructing
     * the activity, letting the reset run on the same thread where onClick changes the count.
     */
    private Handler handler = new Handler();
    private Runnable resetTapCountTask = new Runnable() {
        @Override
        public void run() {
            versionTapCount = 0;
        }
    };

    /**
     * Parent that the developer options row is appended to at runtime.
     */
    private LinearLayoutCompat container;


    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * Builds a multi-line "key = value" report from analytics ids, the FCM token, fixed version
     * values and network info. It logs the report and copies it to the clipboard only when verbose
     * logging is on for the tag; otherwise the string is built and dropped. Anything thrown while
     * gathering values is caught and printed, so the tap cannot crash the screen.
     */
    private void copyDeviceInfo() {
        try {
            String deviceInfo = "PackageName = com.mittit.coolkeyboard.emoji"
                    + "\nDeviceUID = " + AnalyticsModule.getSessionId()
                    + "\nFCM Token = " + FirebaseInstanceId.getInstance().getToken()
                    + "\nVersion = 3.4.1660"
                    + "\nVersionCode = 1660"
                    + "\nChannel = " + AnalyticsModule.getChannelCode()
                    + "\nKola SDKVersion = " + AnalyticsModule.getSdkVersion()
                    + "\nKola AppKey = " + AnalyticsModule.getSessionKey()
                    + "\n" + NetworkUtils2.getNetworkInfo() + "\n";
            if (LogUtil.isVerboseLoggable("KikaTech")) {
                Log.e("KikaTech", "device info: " + deviceInfo);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Uses a null label, and the new clip replaces whatever primary clip was there
                // before.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, deviceInfo));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getRootView() {
        // Looks the root up by id on every call instead of caching it.
        return this.findViewById(R.id.root_layout);
    }

    @Override
    public void onClick(View view) {
        // Holds the analytics action for branches that log at the end. Share and business log
        // themselves and return early, and the version row leaves this null, so nothing is logged
        // for it.
        String value = null;
        if (view.getId() == R.id.about_rating_btn) {
            AppStoreUtils.openInStore(AboutActivity.this, "com.mittit.coolkeyboard.emoji");
            value = "mark_comment";
        } else if (view.getId() == R.id.about_share_btn) {
            try {
                // The formatted share text is followed directly by the store URL, with no
                // separator added here.
                String content = getString(R.string.about_share_content, getString(R.string.english_ime_name)) + "https://play.google.com/store/apps/details?id=com.mittit.coolkeyboard.emoji";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
                TraceLogger.logEvent(this, "about", "share", "item");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else if (view.getId() == R.id.about_follow_us_btn) {
            LinkUtils.openLink(view.getContext(), "fb://page/000000000000000", "https://www.facebook.com/ExamplePage");
            value = "followus";
        } else if (view.getId() == R.id.about_update_btn) {
            // Non-store builds run an in-app update check through UpdateChecker; store builds open
            // the store listing instead.
            if (FeatureFlags.nonStoreChannel) {
                UpdateChecker.getInstance().checkForUpdateWithMode(this, 1);

            } else {
                AppStoreUtils.openInStore(AboutActivity.this, "com.mittit.coolkeyboard.emoji");
            }
            value = "update";
        } else if (view.getId() == R.id.about_business_btn) {
            try {
                Intent intent1 = new Intent(Intent.ACTION_SENDTO);
                // The string resource is parsed as the whole URI, so it must be a full mailto:
                // address for ACTION_SENDTO to match an email app.
                intent1.setData(Uri.parse(getResources().getString(R.string.setting_business_email_address)));
                intent1.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.about_email_title));
                intent1.putExtra(Intent.EXTRA_TEXT, "");
                TraceLogger.logEvent(this, "about", "business", "item");
                startActivity(intent1);
            } catch (Exception e) {
                // Reached when startActivity throws because no app can take the intent; the event
                // was already logged just before.
                showToast(R.string.about_no_email_hint);
            }
            return;
        } else if (view.getId() == R.id.about_acknowledgement_btn) {
            AppStoreUtils.openWebPage(AboutActivity.this, "http://www.app-vendor.example/thanks.html");
            value = "thanks";
        } else if (view.getId() == R.id.about_version_btn) {
            // Ten quick taps on the version row dump the device info
            if (versionTapCount == 9) {
                versionTapCount = 0;
                copyDeviceInfo();
                if (FeatureFlags.nonStoreChannel) {
                    showChannelInfo();
                }
            } else {
                versionTapCount++;
                // Removing before posting keeps a single pending reset; otherwise an earlier tap's
                // reset could fire mid-sequence and restart the count.
                handler.removeCallbacks(resetTapCountTask);
                handler.postDelayed(resetTapCountTask, 500);
            }
        }

        if (null != value) {
            TraceLogger.logEvent(this, "about", value, "item");
        }
    }

    @Override
    @SuppressLint({"SetTextI18n", "WrongViewCast"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Lets the toolbar's navigation icon mirror in right-to-left layouts; setAutoMirrored
        // needs API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Toolbar) findViewById(R.id.toolbar)).getNavigationIcon().setAutoMirrored(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        container = findViewById(com.drarino.appkit.R.id.container);

        LinearLayout rating = (LinearLayout) findViewById(R.id.about_rating_btn);
        LinearLayout share = (LinearLayout) findViewById(R.id.about_share_btn);
        LinearLayout followUs = (LinearLayout) findViewById(R.id.about_follow_us_btn);
        LinearLayout update = (LinearLayout) findViewById(R.id.about_update_btn);
        LinearLayout business = (LinearLayout) findViewById(R.id.about_business_btn);
        LinearLayout acknowledgement = (LinearLayout) findViewById(R.id.about_acknowledgement_btn);
        LinearLayout version = (LinearLayout) findViewById(R.id.about_version_btn);
        TextView versionNum = (TextView) findViewById(R.id.version_num_tv);
        TextView versionText = (TextView) findViewById(R.id.version_text_tv);
        versionText.setText(String.format("%1$s %2$s", getString(R.string.english_ime_name), getString(R.string.about_version_txt)));
        // Version name and code are fixed literals, shown as "3.4.1660(1660)", and match the
        // values in copyDeviceInfo and showChannelInfo.
        versionNum.setText(String.format("%1$s(%2$s)", "3.4.1660", String.valueOf(1660)));

        rating.setOnClickListener(this);
        share.setOnClickListener(this);
        if (FeatureFlags.followUsEnabled) {
            followUs.setVisibility(View.VISIBLE);
            followUs.setOnClickListener(this);
        } else {
            followUs.setVisibility(View.GONE);
        }
        update.setOnClickListener(this);
        business.setOnClickListener(this);
        // On non-store builds the acknowledgement row gets no listener, and it is also hidden
        // further down.
        if (!FeatureFlags.nonStoreChannel) {
            acknowledgement.setOnClickListener(this);
        }
        version.setOnClickListener(this);
        // The row appears in developer builds or when KeyboardSettings.getDeveloperOption(false)
        // returns true.
        if (FeatureFlags.developerBuild || KeyboardSettings.getDeveloperOption(false)) {

            AppCompatTextView developerOption = new AppCompatTextView(this);
            developerOption.setText("Developer Options");

            LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            developerOption.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // 56 dp minimum height and 16 dp padding on every side, converted to pixels for this
            // display.
            developerOption.setMinHeight(DensityUtils.dpToPx(this, 56.0F));
            int padding16dp = DensityUtils.dpToPx(this, 16.0F);
            developerOption.setPadding(padding16dp, padding16dp, padding16dp, padding16dp);
            container.addView(developerOption, params);

            developerOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is built from the application context but started from this
                    // activity.
                    Intent intent = DeveloperOptionsActivity.createIntent(v.getContext().getApplicationContext());
                    startActivity(intent);
                }
            });
        }
        // These visibility rules run after the listeners are attached, so they override the
        // followUs visibility set above.
        if (FeatureFlags.nonStoreChannel) {
            rating.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            followUs.setVisibility(View.GONE);
        }
        if (FeatureFlags.nonStoreChannel || FeatureFlags.hideAcknowledgement) {
            acknowledgement.setVisibility(View.GONE);
        }
    }

    public void showChannelInfo() {
        Toast.makeText(this, "Channel:GOOGLE_PLAY\nVersionCode:1660", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through navigateBack, and the superclass result is still
        // returned either way.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getPageName() {
        return "About";
    }

    @Override
    protected void onResume() {
        super.onResume();
        TraceLogger.logEvent(this, "about", "show", "page");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending reset so it cannot run after the activity stops. The count keeps its
        // value until the next tap re-arms the reset.
        handler.removeCallbacks(resetTapCountTask);
    }
}
