/*
 * Click handler that only shows a short toast with the vip_download_directly_feedback_received
 * text, using the held ThemeDetailActivity both as context and as the string source.
 */
package com.bralerix.ui;

import android.view.View;
import android.widget.Toast;

import com.mittit.coolkeyboard.emoji.R;

class FeedbackClickListener implements View.OnClickListener {

    final ThemeDetailActivity activity;

    FeedbackClickListener(ThemeDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity, activity.getString(R.string.vip_download_directly_feedback_received), Toast.LENGTH_SHORT).show();
    }
}
