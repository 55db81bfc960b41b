/*
 * Five-star rating prompt. updateStars lights the first N star images and keeps the rate button
 * dimmed and unclickable until a star is chosen. onClick records the chosen count; pressing rate
 * logs it, marks the prompt shown, then opens the app's store page for five stars or shrinks the
 * card to a thank-you message. Show, close, back and rate are each logged to both TraceLogger and
 * AnalyticsManager, and the prompt finishes as soon as it is paused.
 */
package com.bralerix.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.rate.RateManager;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util.DensityUtils;

public class RateActivity extends AppCompatActivity {
    /**
     * Holds the last star clicked, from 1 to 5, and stays 0 until a star is clicked.
     */
    private int rating;
    private final String pageName = "rate_activity";
    private final String closeItem = "item_close";
    private final String backItem = "item_back";
    private final String rateItem = "item_rate";
    private final String showItem = "item_show";
    /**
     * Order matters: updateStars lights index i when i is below the count it is given.
     */
    private int[] starIds = new int[] {
            R.id.iv_star1,
            R.id.iv_star2,
            R.id.iv_star3,
            R.id.iv_star4,
            R.id.iv_star5,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_rate);

        // Runs after setContentView so the stars and button exist, and opens the prompt with no
        // stars lit and the rate button disabled.
        updateStars(0);

        // Both literals are equal, so app is always "Emoji" and the question reads with "Emoji
        // Keyboard".
        String app = "emojiPro".equals("emojiPro") ? "Emoji" : "Nova";
        TextView tv = (TextView) findViewById(R.id.tv_question);
        tv.setText(getResources().getString(R.string.rate_card_item_content_question, app + " Keyboard"));

        TraceLogger.logEvent(this, pageName, showItem, "show");
        AnalyticsManager.getInstance().logEventWithFlags(pageName + showItem, 2);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means that leaving the prompt, for example for the store, closes it
        // instead of returning to it.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TraceLogger.logEvent(getApplicationContext(), pageName, backItem, "click");
        AnalyticsManager.getInstance().logEventWithFlags(pageName + backItem, 2);
    }

    /**
     * Dispatches by view id; any other id falls through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_star1:
                updateStars(1);
                rating = 1;
                break;

            case R.id.iv_star2:
                updateStars(2);
                rating = 2;
                break;

            case R.id.iv_star3:
                updateStars(3);
                rating = 3;
                break;

            case R.id.iv_star4:
                updateStars(4);
                rating = 4;
                break;

            case R.id.iv_star5:
                updateStars(5);
                rating = 5;
                break;

            case R.id.iv_close:
                // finish comes first, and the logging after it still runs in this call.
                finish();

                TraceLogger.logEvent(getApplicationContext(), pageName, closeItem, "click");
                AnalyticsManager.getInstance().logEventWithFlags(pageName + closeItem, 2);
                break;

            case R.id.btn_rate:
                RateManager.getInstance().markRatePopupShown(getApplicationContext());

                EventTracker.EventExtras extras = new EventTracker.EventExtras();
                extras.put("star", "" + rating);
                TraceLogger.logEventWithExtras(getApplicationContext(), pageName, rateItem, "click", extras);

                Bundle bundle = new Bundle();
                bundle.putInt("star", rating);
                AnalyticsManager.getInstance().logEventWithFlags(pageName + rateItem, bundle, 2);

                // Only a full rating leads to the store; any lower rating keeps the user here and
                // shows the thank-you text.
                if (rating == 5) {
                    AppStoreUtils.openAppInStore(this, getPackageName());
                    RateManager.getInstance().markRatePopupShown(getApplicationContext());
                } else {
                    findViewById(R.id.tv_thanks).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_question).setVisibility(View.GONE);
                    findViewById(R.id.ll_star).setVisibility(View.GONE);
                    v.setVisibility(View.GONE);

                    View contentView = findViewById(R.id.cv_content);
                    ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                    // The content card shrinks to 132 dp to hold just the thank-you text.
                    lp.height = DensityUtils.dpToPx(this, 132);
                    contentView.setLayoutParams(lp);
                    RateManager.getInstance().markRatePopupShown(getApplicationContext());
                }
                break;

            default:
                break;
        }
    }

    private void updateStars(int count) {
        int length = starIds.length;
        // For example, count 3 lights indices 0, 1 and 2 and turns off 3 and 4.
        for (int i = 0; i < length; i++) {
            int starId = starIds[i];
            if (i < count) {
                ((ImageView)(findViewById(starId))).setImageResource(R.drawable.rate_star);
            } else {
                ((ImageView)(findViewById(starId))).setImageResource(R.drawable.rate_star_off);
            }
        }
        // The rate button takes clicks only after a star is picked, so a rate click carries a
        // rating from 1 to 5.
        if (count == 0) {
            findViewById(R.id.btn_rate).setBackgroundResource(R.drawable.button_rate_us_star_lightoff);
            findViewById(R.id.btn_rate).setClickable(false);
        } else {
            findViewById(R.id.btn_rate).setBackgroundResource(R.drawable.btn_rate_window);
            findViewById(R.id.btn_rate).setClickable(true);
        }
    }
}
